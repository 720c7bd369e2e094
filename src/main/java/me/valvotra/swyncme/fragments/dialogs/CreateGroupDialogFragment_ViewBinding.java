/*
 * Connects CreateGroupDialogFragment's group-name text view and its create and discard buttons to
 * the fragment. The create view triggers onCreateGroupConfirmClicked and the discard view triggers
 * onCreateGroupCancelClicked, each through a debouncing listener. unbind clears the text field,
 * detaches both listeners and may be called only once.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public final class CreateGroupDialogFragment_ViewBinding implements Unbinder {

    private CreateGroupDialogFragment target;

    private View view2131230838;
    private View view2131230840;

    public CreateGroupDialogFragment_ViewBinding(final CreateGroupDialogFragment target, View view) {
        this.target = target;

        target.tvGroupName = Utils.findRequiredViewAsType(view, R.id.group_name, "field 'tvGroupName'", TextView.class);

        // The button views have no fields on the fragment, so only this binding holds them for
        // unbind to reach.
        View view2131230838 = Utils.findRequiredView(view, R.id.button_group_create, "method 'onCreateGroupConfirmClicked'");
        this.view2131230838 = view2131230838;
        view2131230838.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCreateGroupConfirmClicked();
            }
        });

        View view2131230840 = Utils.findRequiredView(view, R.id.button_group_discard, "method 'onCreateGroupCancelClicked'");
        this.view2131230840 = view2131230840;
        view2131230840.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCreateGroupCancelClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // A null target means unbind already ran, so a second call throws instead of touching the
        // views again.
        CreateGroupDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvGroupName = null;

        view2131230838.setOnClickListener(null);
        view2131230838 = null;
        view2131230840.setOnClickListener(null);
        view2131230840 = null;
    }
}
