/*
 * Connects LoginFragment to its inflated layout. It binds the phone-number field and routes
 * debounced clicks on the proceed button to onClickLogin. unbind clears the field and the listener
 * and may run only once.
 */
package me.valvotra.swyncme.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public final class LoginFragment_ViewBinding implements Unbinder {
    private LoginFragment target;

    /**
     * Kept so that unbind can detach the click listener from the proceed button.
     */
    private View view2131230750;

    public LoginFragment_ViewBinding(final LoginFragment target, View source) {
        this.target = target;

        View view;
        target.inputTelephonenumber = Utils.findRequiredViewAsType(source, R.id.input_telephonenumber, "field 'inputTelephonenumber'", EditText.class);
        view = Utils.findRequiredView(source, R.id.action_proceed, "method 'onClickLogin'");
        view2131230750 = view;
        // Rapid repeat taps are dropped, which keeps a double tap from starting two logins.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickLogin();
            }
        });
    }

    @Override
    public void unbind() {
        LoginFragment target = this.target;
        // Calling unbind a second time throws, because the target reference is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inputTelephonenumber = null;

        view2131230750.setOnClickListener(null);
        view2131230750 = null;
    }
}
