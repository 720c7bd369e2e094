/*
 * Binds the fragment's RecyclerView and routes the dismiss button to OnDismissClicked through a
 * debouncing click listener. unbind nulls the field, detaches the listener, and throws if it runs
 * twice.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class InviteSelectionDialogFragment_ViewBinding implements Unbinder {
  private InviteSelectionDialogFragment target;

  /**
   * Kept only so unbind can detach the dismiss button's listener.
   */
  private View view2131230835;

  public InviteSelectionDialogFragment_ViewBinding(final InviteSelectionDialogFragment target,
      View source) {
    this.target = target;

    // Throws at bind time if the layout lacks the recyclerView id or that view is not a
    // RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    View view = Utils.findRequiredView(source, R.id.button_dismiss, "method 'OnDismissClicked'");
    view2131230835 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnDismissClicked();
      }
    });
  }

  @Override
  public void unbind() {
    InviteSelectionDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    view2131230835.setOnClickListener(null);
    view2131230835 = null;
  }
}
