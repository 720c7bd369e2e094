/*
 * Connects the initial sync screen's progress bar and status text to the inflated layout, and
 * clears them again on unbind. The constructor must run before the fragment reads progressBar or
 * textView.
 */
package me.valvotra.swyncme.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

/**
 * Binds the progress bar and the status text of the initial sync screen.
 */
public final class PermissionInitialSyncFragment_ViewBinding implements Unbinder {
    private PermissionInitialSyncFragment target;

    public PermissionInitialSyncFragment_ViewBinding(PermissionInitialSyncFragment target, View source) {
        this.target = target;

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.initial_sync_progress, "field 'progressBar'", ProgressBar.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.initial_sync_text, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
        PermissionInitialSyncFragment target = this.target;
        // A second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
        // Once these are null, showProgress returns early and leaves the views alone, so a
        // broadcast that arrives late does nothing.
        target.textView = null;
    }
}
