/*
 * Binds the fragment's message TextView and wires the OK button to dismissDialog through a
 * debouncing click listener. unbind clears the field and the listener, and throws when called a
 * second time.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class GroupAddEmptyContactDialogFragment_ViewBinding implements Unbinder {
  private GroupAddEmptyContactDialogFragment target;

  /**
   * Kept so unbind can remove the OK button's listener.
   */
  private View view2131230959;

  public GroupAddEmptyContactDialogFragment_ViewBinding(final GroupAddEmptyContactDialogFragment target,
      View source) {
    this.target = target;

    target.informationText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'informationText'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.dialog_ok_button, "method 'dismissDialog'");
    view2131230959 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismissDialog();
      }
    });
  }

  @Override
  public void unbind() {
    GroupAddEmptyContactDialogFragment target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.informationText = null;

    view2131230959.setOnClickListener(null);
    view2131230959 = null;
  }
}
