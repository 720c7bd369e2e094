/*
 * Attaches the empty profile page's text view and add button. Only the text becomes a field; the
 * button view is held just to carry the debounced click to onAddDetailClicked and to be released
 * by unbind.
 */
package me.valvotra.swyncme.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

/**
 * Binds the empty profile page's text and routes its add button to onAddDetailClicked. unbind
 * clears them.
 */
public final class ProfileEmptyDataFragment_ViewBinding implements Unbinder {
    private ProfileEmptyDataFragment target;

    private View addDetailView;

    public ProfileEmptyDataFragment_ViewBinding(final ProfileEmptyDataFragment target, View source) {
        this.target = target;

        View view;
        target.textView = Utils.findRequiredViewAsType(source, R.id.profile_empty_text, "field 'textView'", TextView.class);
        // Looked up without a cast, because the page keeps no button field. A layout without the
        // button still fails here.
        view = Utils.findRequiredView(source, R.id.profile_empty_add_detail, "method 'onAddDetailClicked'");
        addDetailView = view;
        // Debounced, so a double tap opens a single dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddDetailClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ProfileEmptyDataFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;

        // Removing the listener drops its reference to the page. A second unbind throws before
        // reaching this line.
        addDetailView.setOnClickListener(null);
        addDetailView = null;
    }
}
