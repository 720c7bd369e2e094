/*
 * Runs once per inflated registration layout. Each lookup throws if the id is missing or the view
 * has another type, so a layout change shows up at bind time. The button fills no fragment field,
 * and only this binding keeps a reference to it.
 */
package me.valvotra.swyncme.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

/**
 * Binds the three input fields and routes the register button's click to onClickRegister. unbind
 * clears them.
 */
public final class RegistrationFragment_ViewBinding implements Unbinder {
    /**
     * Nulled at the start of unbind, so a second call throws.
     */
    private RegistrationFragment target;

    private View actionRegisterView;

    public RegistrationFragment_ViewBinding(final RegistrationFragment target, View source) {
        this.target = target;

        View view;
        target.inputFirstname = Utils.findRequiredViewAsType(source, R.id.input_firstname, "field 'inputFirstname'", EditText.class);
        target.inputLastname = Utils.findRequiredViewAsType(source, R.id.input_lastname, "field 'inputLastname'", EditText.class);
        target.inputTelephonenumber = Utils.findRequiredViewAsType(source, R.id.input_telephonenumber, "field 'inputTelephonenumber'", EditText.class);
        // The quoted text names the bound method in the error thrown if the button is missing.
        view = Utils.findRequiredView(source, R.id.action_register, "method 'onClickRegister'");
        actionRegisterView = view;
        // Debounced, so a double tap sends a single registration.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRegister();
            }
        });
    }

    @Override
    public void unbind() {
        RegistrationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the inputs stops the fragment from holding old views once its view is gone.
        target.inputFirstname = null;
        target.inputLastname = null;
        target.inputTelephonenumber = null;

        // Removing the listener drops the button's reference to the fragment.
        actionRegisterView.setOnClickListener(null);
        actionRegisterView = null;
    }
}
