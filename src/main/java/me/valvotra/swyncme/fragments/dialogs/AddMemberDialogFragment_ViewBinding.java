/*
 * Binds AddMemberDialogFragment's group-name text and its two buttons, sending discard clicks to
 * onDiscardClicked and update clicks to onUpdateClicked. The button views are also stored here so
 * unbind can remove their listeners after nulling the fragment's fields. unbind runs once; a
 * repeat call throws IllegalStateException.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class AddMemberDialogFragment_ViewBinding implements Unbinder {

    private AddMemberDialogFragment target;

    private View view2131230840;
    private View view2131230843;

    public AddMemberDialogFragment_ViewBinding(final AddMemberDialogFragment target, View view) {
        this.target = target;

        target.tvGroupName = Utils.findRequiredViewAsType(view, R.id.textview_groupname, "field 'tvGroupName'", TextView.class);

        // One lookup serves both the btnDiscard field and the click listener. The description
        // names both, and a missing view fails with that text.
        View view2131230840 = Utils.findRequiredView(view, R.id.button_group_discard, "field 'btnDiscard' and method 'onDiscardClicked'");
        target.btnDiscard = Utils.castView(view2131230840, R.id.button_group_discard, "field 'btnDiscard'", Button.class);
        this.view2131230840 = view2131230840;
        view2131230840.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDiscardClicked();
            }
        });

        View view2131230843 = Utils.findRequiredView(view, R.id.button_group_update, "field 'btnUpdate' and method 'onUpdateClicked'");
        target.btnUpdate = Utils.castView(view2131230843, R.id.button_group_update, "field 'btnUpdate'", Button.class);
        this.view2131230843 = view2131230843;
        // Debounced like the discard listener, so a quick second tap does not call onUpdateClicked
        // again.
        view2131230843.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUpdateClicked();
            }
        });
    }

    @Override
    public void unbind() {
        AddMemberDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvGroupName = null;
        target.btnDiscard = null;
        target.btnUpdate = null;

        // Listeners are removed before the references are dropped, so the views no longer point
        // back to the fragment.
        view2131230840.setOnClickListener(null);
        view2131230840 = null;
        view2131230843.setOnClickListener(null);
        view2131230843 = null;
    }
}
