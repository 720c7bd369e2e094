/*
 * Keeps the fragment and the button view from construction until unbind, so unbind can clear the
 * fields and also remove the click listener it set. If a view is missing, the constructor throws
 * with the quoted field name as its description.
 */
package me.valvotra.swyncme.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

/**
 * Binds the title, the explanation and the button, and routes the button's click to
 * onClickRequest. unbind clears them.
 */
public final class PermissionRequestFragment_ViewBinding implements Unbinder {
    private PermissionRequestFragment target;

    private View actionPermissionRequestView;

    public PermissionRequestFragment_ViewBinding(final PermissionRequestFragment target, View source) {
        this.target = target;

        View view;
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.permission_request_title, "field 'titleTextView'", TextView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.permission_request_text, "field 'textView'", TextView.class);
        // The button is looked up once and used twice, as the field and as the click target, so
        // the description names both.
        view = Utils.findRequiredView(source, R.id.action_permission_request, "field 'requestButton' and method 'onClickRequest'");
        target.requestButton = Utils.castView(view, R.id.action_permission_request, "field 'requestButton'", Button.class);
        // Kept so unbind can take the listener off this same view after the fragment's field has
        // been nulled.
        actionPermissionRequestView = view;
        // Debounced, so a double tap does not start two permission requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRequest();
            }
        });
    }

    @Override
    public void unbind() {
        PermissionRequestFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTextView = null;
        target.textView = null;
        target.requestButton = null;

        // Removing the listener drops the anonymous class's reference to the fragment, so a tap
        // after unbind cannot reach it.
        actionPermissionRequestView.setOnClickListener(null);
        actionPermissionRequestView = null;
    }
}
