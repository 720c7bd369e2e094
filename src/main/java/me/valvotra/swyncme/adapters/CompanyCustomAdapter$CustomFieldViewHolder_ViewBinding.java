/*
 * Binds a CustomFieldViewHolder to its item view. It stores the text view and the icon view in the
 * holder and sends debounced clicks on the list-item layout to onContactItemClicked. unbind clears
 * those fields and the listener, and throws IllegalStateException if called a second time.
 */
package me.valvotra.swyncme.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class CompanyCustomAdapter$CustomFieldViewHolder_ViewBinding implements Unbinder {
  private CompanyCustomAdapter.CustomFieldViewHolder target;

  private View view2131231081;

  public CompanyCustomAdapter$CustomFieldViewHolder_ViewBinding(
      final CompanyCustomAdapter.CustomFieldViewHolder target, View source) {
    this.target = target;

    View view;
    target.customFieldInput = Utils.findRequiredViewAsType(source, R.id.customFieldInput, "field 'customFieldInput'", TextView.class);
    target.customIcon = Utils.findRequiredViewAsType(source, R.id.icon_company, "field 'customIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_list_item, "method 'onContactItemClicked'");
    // Kept so unbind can detach the click listener from the same view.
    view2131231081 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onContactItemClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CompanyCustomAdapter.CustomFieldViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind hit the check above.
    this.target = null;

    target.customFieldInput = null;
    target.customIcon = null;

    view2131231081.setOnClickListener(null);
    view2131231081 = null;
  }
}
