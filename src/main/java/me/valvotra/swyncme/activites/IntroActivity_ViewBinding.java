/*
 * Wires IntroActivity to its layout. The pager and indicator fields are filled from required
 * views, and the login view gets a click listener that calls onClickRegister. The login view is
 * kept in a field so that unbind can remove that listener and clear both view fields.
 */
package me.valvotra.swyncme.activites;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;

import me.valvotra.swyncme.R;

public class IntroActivity_ViewBinding implements Unbinder {
    private IntroActivity target;

    /**
     * Kept only so unbind can detach the click listener from the same view.
     */
    private View view7f080017;

    public IntroActivity_ViewBinding(IntroActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public IntroActivity_ViewBinding(final IntroActivity target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.viewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'viewPagerIndicator'", CirclePageIndicator.class);
        View view;
        view = Utils.findRequiredView(source, R.id.action_login, "method 'onClickRegister'");
        view7f080017 = view;
        // The debouncing listener ignores extra clicks that arrive before it re-enables, so a fast
        // double tap calls onClickRegister only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRegister();
            }
        });
    }

    @Override
    public void unbind() {
        IntroActivity target = this.target;
        // Unbinding twice throws because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.viewPagerIndicator = null;

        view7f080017.setOnClickListener(null);
        view7f080017 = null;
    }
}
