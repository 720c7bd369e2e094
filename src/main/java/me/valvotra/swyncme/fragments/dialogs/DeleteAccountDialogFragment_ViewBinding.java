/*
 * Binds DeleteAccountDialogFragment's password field and wires its cancel and delete views to
 * onClickCancel and onClickDelete. unbind clears the field, removes both listeners and drops the
 * target. Calling it twice throws.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public final class DeleteAccountDialogFragment_ViewBinding implements Unbinder {

    private DeleteAccountDialogFragment target;

    private View view2131230855;
    private View view2131230947;

    public DeleteAccountDialogFragment_ViewBinding(final DeleteAccountDialogFragment target, View view) {
        this.target = target;

        target.password = Utils.findRequiredViewAsType(view, R.id.password, "field 'password'", EditText.class);

        // findRequiredView fails with the method name in its message if the layout has no cancel
        // view.
        View view2131230855 = Utils.findRequiredView(view, R.id.cancel, "method 'onClickCancel'");
        this.view2131230855 = view2131230855;
        view2131230855.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCancel();
            }
        });

        View view2131230947 = Utils.findRequiredView(view, R.id.delete, "method 'onClickDelete'");
        this.view2131230947 = view2131230947;
        // Debouncing keeps a fast double tap from calling onClickDelete twice with the same
        // password.
        view2131230947.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDelete();
            }
        });
    }

    @Override
    public void unbind() {
        DeleteAccountDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulls the fragment's field so the fragment no longer holds the released EditText.
        target.password = null;

        view2131230855.setOnClickListener(null);
        view2131230855 = null;
        view2131230947.setOnClickListener(null);
        view2131230947 = null;
    }
}
