/*
 * Connects SetPermissionDialogFragment's text, progress view, commit button and both switches to
 * the inflated views, and routes commit clicks to onSetPermissionClicked. A required view that is
 * missing or of the wrong type throws, and the exception names the field. unbind nulls those
 * fields and removes the click listener; a second call throws.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class SetPermissionDialogFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private SetPermissionDialogFragment target;

    /**
     * Keeps the commit button so unbind can detach its listener.
     */
    private View view7f0801a9;

    public SetPermissionDialogFragment_ViewBinding(final SetPermissionDialogFragment target, View source) {
        this.target = target;

        View view;
        target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
        target.progress = Utils.findRequiredView(source, R.id.progressBar, "field 'progress'");
        view = Utils.findRequiredView(source, R.id.permission_set, "field 'commit' and method 'onSetPermissionClicked'");
        target.commit = Utils.castView(view, R.id.permission_set, "field 'commit'", Button.class);
        view7f0801a9 = view;
        // The debouncing listener ignores repeat clicks until the next main-thread pass, so one
        // tap triggers a single setPermission call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSetPermissionClicked();
            }
        });
        target.switchPrivate = Utils.findRequiredViewAsType(source, R.id.switchPrivate, "field 'switchPrivate'", Switch.class);
        target.switchBusiness = Utils.findRequiredViewAsType(source, R.id.switchBusiness, "field 'switchBusiness'", Switch.class);
    }

    @Override
    public void unbind() {
        SetPermissionDialogFragment target = this.target;
        // A second unbind throws instead of clearing fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;
        target.progress = null;
        target.commit = null;
        target.switchPrivate = null;
        target.switchBusiness = null;

        // Removing the listener drops the button's reference to the fragment.
        view7f0801a9.setOnClickListener(null);
        view7f0801a9 = null;
    }
}
