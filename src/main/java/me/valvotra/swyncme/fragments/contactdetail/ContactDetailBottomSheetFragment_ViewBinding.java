/*
 * Connects the view fields of ContactDetailBottomSheetFragment to an inflated layout and later
 * clears them. The constructor looks up each view by id in the source view and assigns it to the
 * matching field, and fails if a required view is missing or has another type. unbind then nulls
 * the same fields, so the fragment's view fields hold views only between binding and unbinding.
 */
package me.valvotra.swyncme.fragments.contactdetail;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public final class ContactDetailBottomSheetFragment_ViewBinding implements Unbinder {

    /**
     * Non-null only between construction and unbind; it is cleared first so that a second unbind
     * is detected.
     */
    private ContactDetailBottomSheetFragment target;

    public ContactDetailBottomSheetFragment_ViewBinding(ContactDetailBottomSheetFragment target, View source) {
        this.target = target;

        target.viewPager = Utils
                .findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
        target.tabs = Utils
                .findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabs'", TabLayout.class);
        target.toolbar = Utils
                .findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.titleText = Utils.findRequiredViewAsType(source, R.id.contact_detail_title, "field 'titleText'", AppCompatTextView.class);
        target.line1 = Utils
                .findRequiredViewAsType(source, R.id.line1, "field 'line1'", TextView.class);
        target.line2 = Utils
                .findRequiredViewAsType(source, R.id.line2, "field 'line2'", TextView.class);
        target.avatar = Utils
                .findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", AppCompatImageView.class);
        target.progressBar = Utils
                .findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
        // Bound with findRequiredView as a plain View, matching the field's type, so no cast is
        // needed.
        target.pendingViewContainer = Utils
                .findRequiredView(source, R.id.pending_view_container, "field 'pendingViewContainer'");

    }

    @Override
    public void unbind() {
        ContactDetailBottomSheetFragment target = this.target;
        // A second call throws, so unbind may run at most once per binding.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.viewPager = null;
        target.tabs = null;
        target.toolbar = null;
        target.titleText = null;
        target.line1 = null;
        target.line2 = null;
        target.avatar = null;
        target.progressBar = null;
        target.pendingViewContainer = null;

    }

}
