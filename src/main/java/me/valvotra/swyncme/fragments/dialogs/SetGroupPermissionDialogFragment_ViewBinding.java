/*
 * Connects SetGroupPermissionDialogFragment's annotated fields and its commit click method to the
 * inflated views. The constructor looks up each required view by ID, casts it, and assigns it to
 * the fragment; a missing view or a wrong type throws, and the exception names the field. unbind
 * reverses this: it nulls every field and detaches the click listener, and it may run only once
 * per binding.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class SetGroupPermissionDialogFragment_ViewBinding implements Unbinder {
    /**
     * Kept until unbind; setting it to null marks the bindings as cleared.
     */
    private SetGroupPermissionDialogFragment target;

    /**
     * Keeps the commit button so unbind can remove its click listener.
     */
    private View view7f0801a9;

    public SetGroupPermissionDialogFragment_ViewBinding(final SetGroupPermissionDialogFragment target, View source) {
        this.target = target;

        View view;
        target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
        target.progress = Utils.findRequiredView(source, R.id.progressBar, "field 'progress'");
        // One lookup serves both the commit field and the click method, so the description names
        // both.
        view = Utils.findRequiredView(source, R.id.permission_set, "field 'commit' and method 'onSetPermissionClicked'");
        target.commit = Utils.castView(view, R.id.permission_set, "field 'commit'", Button.class);
        view7f0801a9 = view;
        // DebouncingOnClickListener ignores further clicks until it resets on the next main-thread
        // pass, so a quick double tap starts only one permission request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSetPermissionClicked();
            }
        });
        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.icon_group, "field 'iconImageView'", AppCompatImageView.class);
        target.headerTitle = Utils.findRequiredViewAsType(source, R.id.group_title, "field 'headerTitle'", TextView.class);
        target.groupSizeContainer = Utils.findRequiredViewAsType(source, R.id.layout_group_size, "field 'groupSizeContainer'", LinearLayout.class);
        target.groupSize = Utils.findRequiredViewAsType(source, R.id.group_size, "field 'groupSize'", TextView.class);
        target.switchPrivate = Utils.findRequiredViewAsType(source, R.id.switchPrivate, "field 'switchPrivate'", Switch.class);
        target.switchBusiness = Utils.findRequiredViewAsType(source, R.id.switchBusiness, "field 'switchBusiness'", Switch.class);
    }

    @Override
    public void unbind() {
        SetGroupPermissionDialogFragment target = this.target;
        // A second unbind throws instead of clearing fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;
        target.progress = null;
        target.commit = null;
        target.iconImageView = null;
        target.headerTitle = null;
        target.groupSizeContainer = null;
        target.groupSize = null;
        target.switchPrivate = null;
        target.switchBusiness = null;

        // Removing the listener drops the button's reference to the fragment through the anonymous
        // click handler.
        view7f0801a9.setOnClickListener(null);
        view7f0801a9 = null;
    }
}
