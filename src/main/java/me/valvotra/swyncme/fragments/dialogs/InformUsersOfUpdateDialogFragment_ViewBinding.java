/*
 * Wires the fragment's next button to onClick through a debouncing click listener, and keeps the
 * button so unbind can detach it. No fields are bound.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public final class InformUsersOfUpdateDialogFragment_ViewBinding implements Unbinder {
  private InformUsersOfUpdateDialogFragment target;

  private View view2131230848;

  public InformUsersOfUpdateDialogFragment_ViewBinding(final InformUsersOfUpdateDialogFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_next, "method 'onClick'");
    view2131230848 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131230848.setOnClickListener(null);
    view2131230848 = null;
  }
}
