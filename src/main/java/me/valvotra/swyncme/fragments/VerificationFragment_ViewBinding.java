/*
 * Connects VerificationFragment's pin field, number text and proceed button to the fragment. The
 * constructor assigns the two views to the fragment's fields and routes clicks on the proceed
 * button to onClickLogin through a debouncing listener, which drops clicks that follow too
 * quickly; a missing view makes the lookup fail with the field or method name in its message.
 * unbind works once: it nulls the fields, removes the click listener, and a second call throws.
 */
package me.valvotra.swyncme.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chaos.view.PinView;

import me.valvotra.swyncme.R;

public class VerificationFragment_ViewBinding implements Unbinder {
  private VerificationFragment target;

  /**
   * Kept so unbind can remove the click listener from the button.
   */
  private View actionProceedView;

  public VerificationFragment_ViewBinding(final VerificationFragment target, View source) {
    this.target = target;

    View view;
    target.inputValidationCode = Utils.findRequiredViewAsType(source, R.id.input_validation_code, "field 'inputValidationCode'", PinView.class);
    target.telephoneNumberTv = Utils.findRequiredViewAsType(source, R.id.telephone_number, "field 'telephoneNumberTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_proceed, "method 'onClickLogin'");
    actionProceedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogin();
      }
    });
  }

  @Override
  public void unbind() {
    VerificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputValidationCode = null;
    target.telephoneNumberTv = null;

    // Removing the listener stops a late click from calling onClickLogin on a fragment whose views
    // are already cleared.
    actionProceedView.setOnClickListener(null);
    actionProceedView = null;
  }
}
