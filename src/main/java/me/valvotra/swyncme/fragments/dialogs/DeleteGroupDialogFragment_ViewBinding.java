/*
 * Connects the group-deletion dialog's layout to its fields and click handlers. The constructor
 * finds the discard button, the leave button and the info text in the inflated view, and routes
 * each button's clicks to the matching handler. unbind later clears those fields and listeners.
 * The two stored view fields exist so unbind can detach the listeners that were attached.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class DeleteGroupDialogFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a null value marks the bindings as already cleared.
     */
    private DeleteGroupDialogFragment target;

    private View view2131230831;
    private View view2131230832;

    public DeleteGroupDialogFragment_ViewBinding(final DeleteGroupDialogFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the id is not in the layout, and the message names the field and method from
        // this text.
        view = Utils.findRequiredView(source, R.id.button_detail_discard, "field 'buttonDiscard' and method 'onDiscardClicked'");
        target.buttonDiscard = Utils.castView(view, R.id.button_detail_discard, "field 'buttonDiscard'", Button.class);
        view2131230831 = view;
        // The debouncing listener drops repeat clicks that arrive in quick succession, so one tap
        // calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDiscardClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_detail_leave, "field 'buttonLeave' and method 'onLeaveClicked'");
        target.buttonLeave = Utils.castView(view, R.id.button_detail_leave, "field 'buttonLeave'", Button.class);
        view2131230832 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeaveClicked();
            }
        });
        target.infoText = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'infoText'", TextView.class);
    }

    @Override
    public void unbind() {
        DeleteGroupDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonDiscard = null;
        target.buttonLeave = null;
        target.infoText = null;

        view2131230831.setOnClickListener(null);
        view2131230831 = null;
        view2131230832.setOnClickListener(null);
        view2131230832 = null;
    }
}
