/*
 * Connects the dialog's views to the fields of a BasePermissionDialogFragment and routes clicks on
 * the positive button, the negative button and the root layout to its handler methods. Every
 * lookup is required, so a layout missing one of these ids fails at binding time with a message
 * naming the field. Click listeners are debounced, so rapid repeat taps don't run a handler twice.
 * unbind undoes all of this and may be called only once.
 */
package me.valvotra.swyncme.fragments.dialogs.permissions;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class BasePermissionDialogFragment_ViewBinding implements Unbinder {
    private BasePermissionDialogFragment target;

    /**
     * The three clickable views are kept so unbind can detach their listeners after the target's
     * fields are cleared.
     */
    private View view2131230851;
    private View view2131230847;
    private View view2131231082;

    public BasePermissionDialogFragment_ViewBinding(final BasePermissionDialogFragment target, View source) {
        this.target = target;

        View view;
        target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarImageView'", ImageView.class);
        target.contactName = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'contactName'", TextView.class);
        target.headerText = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'headerText'", TextView.class);
        target.permissionSelector = Utils.findRequiredViewAsType(source, R.id.permission_selector, "field 'permissionSelector'", ViewPager.class);
        target.permissionSelectorIndicator = Utils.findRequiredViewAsType(source, R.id.permission_selector_indicator, "field 'permissionSelectorIndicator'", TabLayout.class);
        // The view is looked up untyped and then cast because it is needed both as a field and as
        // the owner of the click listener.
        view = Utils.findRequiredView(source, R.id.button_positive, "field 'buttonPositive' and method 'positiveButtonClicked'");
        target.buttonPositive = Utils.castView(view, R.id.button_positive, "field 'buttonPositive'", Button.class);
        view2131230851 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.positiveButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_negative, "field 'buttonNegative' and method 'negativeButtonClicked'");
        target.buttonNegative = Utils.castView(view, R.id.button_negative, "field 'buttonNegative'", Button.class);
        view2131230847 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.negativeButtonClicked();
            }
        });
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.layout_root, "method 'onLayoutClicked'");
        view2131231082 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onLayoutClicked();
            }
        });
    }

    @Override
    public void unbind() {
        BasePermissionDialogFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatarImageView = null;
        target.contactName = null;
        target.headerText = null;
        target.permissionSelector = null;
        target.permissionSelectorIndicator = null;
        target.buttonPositive = null;
        target.buttonNegative = null;
        target.progress = null;

        // Listeners are removed so the views stop holding the target through the anonymous
        // listener classes.
        view2131230851.setOnClickListener(null);
        view2131230851 = null;
        view2131230847.setOnClickListener(null);
        view2131230847 = null;
        view2131231082.setOnClickListener(null);
        view2131231082 = null;
    }
}
