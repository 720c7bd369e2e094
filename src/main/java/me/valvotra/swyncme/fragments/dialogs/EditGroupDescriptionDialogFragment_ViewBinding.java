/*
 * Binds the description dialog's text field to groupDescription and routes clicks on the save view
 * to onClickedSave. unbind clears the field, detaches the listener and marks the binding as
 * released.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public final class EditGroupDescriptionDialogFragment_ViewBinding implements Unbinder {
    private EditGroupDescriptionDialogFragment target;

    private View view2131230751;

    public EditGroupDescriptionDialogFragment_ViewBinding(final EditGroupDescriptionDialogFragment target, View source) {
        this.target = target;

        View view;
        target.groupDescription = Utils.findRequiredViewAsType(source, R.id.group_description, "field 'groupDescription'", TextView.class);
        // The save view is kept only so unbind can remove its listener.
        view = Utils.findRequiredView(source, R.id.action_save, "method 'onClickedSave'");
        view2131230751 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedSave();
            }
        });
    }

    @Override
    public void unbind() {
        EditGroupDescriptionDialogFragment target = this.target;
        // Thrown on a second unbind, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.groupDescription = null;

        view2131230751.setOnClickListener(null);
        view2131230751 = null;
    }
}
