/*
 * Binds SelectContactDetailsFragment's recycler view field and makes the permission_set view call
 * onCancelClicked when clicked. unbind clears that field and that listener, and throws if called a
 * second time.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class SelectContactDetailsFragment_ViewBinding implements Unbinder {
  private SelectContactDetailsFragment target;

  private View view2131231145;

  public SelectContactDetailsFragment_ViewBinding(
      final SelectContactDetailsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType requires a view with this id, of type RecyclerView, inside the source
    // view.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_company_contacts, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.permission_set, "method 'onCancelClicked'");
    view2131231145 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SelectContactDetailsFragment target = this.target;
    // target is cleared before anything else, so any later unbind on this binding throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    view2131231145.setOnClickListener(null);
    view2131231145 = null;
  }
}
