/*
 * Hooks the discard-changes dialog's confirm and cancel buttons to onDialogConfirmClicked and
 * onDialogDismissClicked. No views are stored on the fragment, so unbind only detaches these two
 * listeners and drops its own references.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class DiscardGroupChangesDialogFragment_ViewBinding implements Unbinder {
  private DiscardGroupChangesDialogFragment target;

  private View view2131230834;

  private View view2131230833;

  public DiscardGroupChangesDialogFragment_ViewBinding(final DiscardGroupChangesDialogFragment target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming the handler if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.button_discard_confirm, "method 'onDialogConfirmClicked'");
    view2131230834 = view;
    // Debounced, so a quick double tap reports the choice once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialogConfirmClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_discard_cancel, "method 'onDialogDismissClicked'");
    view2131230833 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialogDismissClicked();
      }
    });
  }

  /**
   * Throws if called twice, because target is cleared on the first call.
   */
  @Override
  public void unbind() {
    DiscardGroupChangesDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131230834.setOnClickListener(null);
    view2131230834 = null;
    view2131230833.setOnClickListener(null);
    view2131230833 = null;
  }
}
