/*
 * Binds a ContactsViewHolder to its item view. The constructor looks up four child views by id and
 * stores them in the holder's fields. It also sends clicks on the list-item layout to the holder's
 * onContactItemClicked through a debouncing listener. unbind undoes this by clearing the holder
 * fields and detaching the click listener; it can succeed only once, because a second call finds
 * target null and throws IllegalStateException.
 */
package me.valvotra.swyncme.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class CompanyContactsAdapter$ContactsViewHolder_ViewBinding implements Unbinder {
  private CompanyContactsAdapter.ContactsViewHolder target;

  private View view2131231081;

  public CompanyContactsAdapter$ContactsViewHolder_ViewBinding(
      final CompanyContactsAdapter.ContactsViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is absent from source; the quoted text names the
    // field in that error.
    target.iconContact = Utils.findRequiredViewAsType(source, R.id.icon_group, "field 'iconContact'", ImageView.class);
    target.contactTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'contactTitle'", TextView.class);
    target.contactValue = Utils.findRequiredViewAsType(source, R.id.value, "field 'contactValue'", TextView.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add_group, "field 'btnAdd'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.layout_list_item, "method 'onContactItemClicked'");
    // The clicked view is kept so unbind can later remove its listener.
    view2131231081 = view;
    // The debouncing listener ignores a second click that arrives in quick succession, so a double
    // tap runs one contact action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onContactItemClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CompanyContactsAdapter.ContactsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes any later unbind fail at the check above.
    this.target = null;

    target.iconContact = null;
    target.contactTitle = null;
    target.contactValue = null;
    target.btnAdd = null;

    view2131231081.setOnClickListener(null);
    view2131231081 = null;
  }
}
