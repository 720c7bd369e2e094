/*
 * Binds the leave-group dialog's two buttons and its info text from the inflated layout into the
 * fragment's fields, and routes each button's clicks to the matching fragment handler through a
 * debouncing listener. The constructor does all of the binding at once. unbind reverses it and may
 * run only once, since a second call finds the target already cleared and throws.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class LeaveGroupDialogFragment_ViewBinding implements Unbinder {
  private LeaveGroupDialogFragment target;

  /**
   * Kept only so unbind can detach the discard button's click listener. The field below does the
   * same for the leave button.
   */
  private View view2131230840;

  private View view2131230841;

  public LeaveGroupDialogFragment_ViewBinding(final LeaveGroupDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id, so a layout
    // change that drops the button breaks binding here rather than at the first click.
    view = Utils.findRequiredView(source, R.id.button_detail_discard, "field 'buttonDiscard' and method 'onDiscardClicked'");
    target.buttonDiscard = Utils.castView(view, R.id.button_detail_discard, "field 'buttonDiscard'", Button.class);
    view2131230840 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDiscardClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_detail_leave, "field 'buttonLeave' and method 'onLeaveClicked'");
    target.buttonLeave = Utils.castView(view, R.id.button_detail_leave, "field 'buttonLeave'", Button.class);
    view2131230841 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeaveClicked();
      }
    });
    target.infoText = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'infoText'", TextView.class);
  }

  @Override
  public void unbind() {
    LeaveGroupDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonDiscard = null;
    target.buttonLeave = null;
    target.infoText = null;

    // Removing the listeners also releases the anonymous classes, which captured the fragment
    // passed to the constructor.
    view2131230840.setOnClickListener(null);
    view2131230840 = null;
    view2131230841.setOnClickListener(null);
    view2131230841 = null;
  }
}
