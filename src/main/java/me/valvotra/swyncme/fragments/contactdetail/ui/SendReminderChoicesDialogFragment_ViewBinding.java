/*
 * Wires the dialog's views to its fields and its four buttons to its click methods. The
 * constructor looks up each view by id and fails if a required one is missing or of the wrong
 * type. It also stores the phone and email buttons in fields and attaches debouncing listeners
 * that call the matching dialog method. The confirm and cancel buttons are looked up only to
 * attach their listeners. unbind() clears every field and listener exactly once and throws on a
 * second call.
 */
package me.valvotra.swyncme.fragments.contactdetail.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class SendReminderChoicesDialogFragment_ViewBinding implements Unbinder {
  private SendReminderChoicesDialogFragment target;

  /**
   * Each button view is held here so unbind can detach its listener after the dialog's fields are
   * cleared.
   */
  private View view2131230850;

  private View view2131230837;

  private View view2131230829;

  private View view2131230827;

  public SendReminderChoicesDialogFragment_ViewBinding(final SendReminderChoicesDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'title'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.dialog_message, "field 'message'", TextView.class);
    target.emailPhoneLayout = Utils.findRequiredView(source, R.id.email_phone_layout, "field 'emailPhoneLayout'");
    view = Utils.findRequiredView(source, R.id.button_phone, "field 'phoneButton' and method 'onClickedPhone'");
    target.phoneButton = Utils.castView(view, R.id.button_phone, "field 'phoneButton'", ImageButton.class);
    view2131230850 = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // calls onClickedPhone only once before the dialog closes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_email, "field 'emailButton' and method 'onClickedEmail'");
    target.emailButton = Utils.castView(view, R.id.button_email, "field 'emailButton'", ImageButton.class);
    view2131230837 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedEmail();
      }
    });
    target.addressNumberChoosingLayout = Utils.findRequiredView(source, R.id.choose_address_number_layout, "field 'addressNumberChoosingLayout'");
    target.rvEmailPhone = Utils.findRequiredViewAsType(source, R.id.email_phone_rv, "field 'rvEmailPhone'", RecyclerView.class);
    // Confirm has no field in the dialog; its view is looked up only so the click listener can be
    // attached.
    view = Utils.findRequiredView(source, R.id.button_confirm_choice, "method 'onClickedConfirmChoice'");
    view2131230829 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedConfirmChoice();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel_choice, "method 'onClickedCancelChoice'");
    view2131230827 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedCancelChoice();
      }
    });
  }

  @Override
  public void unbind() {
    SendReminderChoicesDialogFragment target = this.target;
    // A second unbind finds target already null and throws, rather than clearing references that
    // are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.message = null;
    target.emailPhoneLayout = null;
    target.phoneButton = null;
    target.emailButton = null;
    target.addressNumberChoosingLayout = null;
    target.rvEmailPhone = null;

    // Listeners are removed so the button views no longer call into the dialog after teardown.
    view2131230850.setOnClickListener(null);
    view2131230850 = null;
    view2131230837.setOnClickListener(null);
    view2131230837 = null;
    view2131230829.setOnClickListener(null);
    view2131230829 = null;
    view2131230827.setOnClickListener(null);
    view2131230827 = null;
  }
}
