/*
 * Binds the fragment container of CompanyPermissionActivity by its view id and clears it again on
 * unbind; the field can be read only after binding, and unbind may run only once.
 */
package me.valvotra.swyncme.activites;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class CompanyPermissionActivity_ViewBinding implements Unbinder {
    private CompanyPermissionActivity target;

    @UiThread
    public CompanyPermissionActivity_ViewBinding(CompanyPermissionActivity target) {
        // Uses the window's decor view as the root for the view lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CompanyPermissionActivity_ViewBinding(CompanyPermissionActivity target, View source) {
        this.target = target;

        // Throws if the id is absent or the view is not a LinearLayout.
        target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.compPermisssionFragment_container, "field 'fragmentContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CompanyPermissionActivity target = this.target;
        // A second unbind throws, because the first one cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fragmentContainer = null;
    }
}
