/*
 * Connects HomeActivity to its layout: the constructor looks up the required navigation view and
 * stores it in bottomNavigation, and unbind clears that field again. The one-argument constructor
 * searches from the window's decor view.
 */
package me.valvotra.swyncme.activites;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import me.valvotra.swyncme.R;

public final class HomeActivity_ViewBinding implements Unbinder {
    private HomeActivity target;

    public HomeActivity_ViewBinding(HomeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public HomeActivity_ViewBinding(HomeActivity target, View source) {
        this.target = target;

        target.bottomNavigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'bottomNavigation'", AHBottomNavigation.class);
    }

    @Override
    public void unbind() {
        HomeActivity target = this.target;
        // A second unbind throws, since target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bottomNavigation = null;
    }
}
