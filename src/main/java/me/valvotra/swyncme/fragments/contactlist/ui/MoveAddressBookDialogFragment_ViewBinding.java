/*
 * Binds MoveAddressBookDialogFragment's title, message and two button fields from the inflated
 * view, and routes each button's clicks to onDiscardClicked or onUpdateClicked. Each button view
 * is kept in its own field so unbind can detach its listener. unbind also nulls the four bound
 * fields and the target reference. A second unbind throws, so the binding is single-use.
 */
package me.valvotra.swyncme.fragments.contactlist.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class MoveAddressBookDialogFragment_ViewBinding implements Unbinder {

    private MoveAddressBookDialogFragment target;

    private View view2131230840;
    private View view2131230843;


    public MoveAddressBookDialogFragment_ViewBinding(final MoveAddressBookDialogFragment target, View view) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(view, R.id.toolbar_title, "field 'tvTitle'", TextView.class);
        target.tvMessage = Utils.findRequiredViewAsType(view, R.id.textview_groupname, "field 'tvMessage'", TextView.class);

        // The same view fills the btnDiscard field and receives the click listener. castView
        // throws if that view is not a Button.
        View view2131230840 = Utils.findRequiredView(view, R.id.button_group_discard, "field 'btnDiscard' and method 'onDiscardClicked'");
        target.btnDiscard = Utils.castView(view2131230840, R.id.button_group_discard, "field 'btnDiscard'", Button.class);
        this.view2131230840 = view2131230840;
        // The debouncing listener drops a click that follows another too quickly, so a double tap
        // runs onDiscardClicked once.
        view2131230840.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDiscardClicked();
            }
        });

        View view2131230843 = Utils.findRequiredView(view, R.id.button_group_update, "field 'btnUpdate' and method 'onUpdateClicked'");
        target.btnUpdate = Utils.castView(view2131230843, R.id.button_group_update, "field 'btnUpdate'", Button.class);
        this.view2131230843 = view2131230843;
        view2131230843.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUpdateClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Reads target into a local before clearing the field, so the nulling below still reaches
        // the fragment.
        MoveAddressBookDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvTitle = null;
        target.tvMessage = null;
        target.btnDiscard = null;
        target.btnUpdate = null;

        view2131230840.setOnClickListener(null);
        view2131230840 = null;
        view2131230843.setOnClickListener(null);
        view2131230843 = null;
    }
}
