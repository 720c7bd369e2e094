/*
 * Wires one permission page's title, text and two arrow images to the inflated layout. Each arrow
 * gets its own debounced listener that calls onLeftArrowClicked or onRightArrowClicked on the
 * page. Both arrow views are kept so unbind can remove exactly the listeners it set, and unbind
 * throws if called a second time.
 */
package me.valvotra.swyncme.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

/**
 * Binds a permission page's texts and arrows, and routes each arrow's click to its handler. unbind
 * clears them.
 */
public final class PermissionViewPagerFragment_ViewBinding implements Unbinder {
    private PermissionViewPagerFragment target;

    private View arrowLeftView;
    private View arrowRightView;

    public PermissionViewPagerFragment_ViewBinding(final PermissionViewPagerFragment target, View source) {
        this.target = target;

        View view;
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.permission_page_title, "field 'titleTextView'", TextView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.permission_page_text, "field 'textView'", TextView.class);
        // The arrow is first looked up as a plain view, so the same instance serves as the field
        // and as the click target. A missing arrow throws with this description.
        view = Utils.findRequiredView(source, R.id.permission_page_arrow_left, "field 'arrowLeft' and method 'onLeftArrowClicked'");
        target.arrowLeft = Utils.castView(view, R.id.permission_page_arrow_left, "field 'arrowLeft'", ImageView.class);
        arrowLeftView = view;
        // Debounced like the other listeners here. The page change still goes through moveTo's
        // range check and listener check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeftArrowClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.permission_page_arrow_right, "field 'arrowRight' and method 'onRightArrowClicked'");
        target.arrowRight = Utils.castView(view, R.id.permission_page_arrow_right, "field 'arrowRight'", ImageView.class);
        arrowRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRightArrowClicked();
            }
        });
    }

    @Override
    public void unbind() {
        PermissionViewPagerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTextView = null;
        target.textView = null;
        target.arrowLeft = null;
        target.arrowRight = null;

        // Clearing both listeners drops the anonymous classes' references to the page, so a tap
        // after unbind reaches nothing.
        arrowLeftView.setOnClickListener(null);
        arrowLeftView = null;
        arrowRightView.setOnClickListener(null);
        arrowRightView = null;
    }
}
