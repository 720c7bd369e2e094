/*
 * Routes the inform and dismiss button clicks of ShallUsersBeInformedOfUpdateFragment to its
 * onClick and onClickDismiss methods. No fields are bound. A missing button throws while binding.
 * unbind detaches both listeners and may run only once.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class ShallUsersBeInformedOfUpdateFragment_ViewBinding implements Unbinder {
    private ShallUsersBeInformedOfUpdateFragment target;

    /**
     * These two fields keep the buttons so unbind can remove their listeners.
     */
    private View view7f08007c;
    private View view7f080073;

    public ShallUsersBeInformedOfUpdateFragment_ViewBinding(final ShallUsersBeInformedOfUpdateFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.button_inform, "method 'onClick'");
        view7f08007c = view;
        // The debouncing listener ignores repeat clicks until the next main-thread pass, so a
        // double tap sends a single inviteUserUpdate.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_dismiss, "method 'onClickDismiss'");
        view7f080073 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDismiss();
            }
        });
    }

    @Override
    public void unbind() {
        ShallUsersBeInformedOfUpdateFragment target = this.target;
        // A second unbind throws once the target has been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Removing both listeners drops the buttons' references to the fragment.
        view7f08007c.setOnClickListener(null);
        view7f08007c = null;
        view7f080073.setOnClickListener(null);
        view7f080073 = null;
    }
}
