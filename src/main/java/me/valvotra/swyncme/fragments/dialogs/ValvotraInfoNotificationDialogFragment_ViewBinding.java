/*
 * Binds ValvotraInfoNotificationDialogFragment's message and link text views from the inflated
 * layout and routes debounced clicks on the OK button to okClicked. unbind clears both fields and
 * the button listener, and it throws if called a second time.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class ValvotraInfoNotificationDialogFragment_ViewBinding implements Unbinder {
  private ValvotraInfoNotificationDialogFragment target;

  /**
   * The OK button, kept only so unbind can remove its listener.
   */
  private View view7f0800ef;

  public ValvotraInfoNotificationDialogFragment_ViewBinding(
      final ValvotraInfoNotificationDialogFragment target, View source) {
    this.target = target;

    View view;
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    target.linkTextView = Utils.findRequiredViewAsType(source, R.id.link, "field 'linkTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dialog_ok_button, "method 'okClicked'");
    view7f0800ef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ValvotraInfoNotificationDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.linkTextView = null;

    view7f0800ef.setOnClickListener(null);
    view7f0800ef = null;
  }
}
