package me.valvotra.swyncme.utils;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Tints the icons of a menu, e.g. to follow a toolbar that changes colour while its app bar
 * collapses.
 */
public final class MenuTint {

    private MenuTint() {
    }

    /**
     * Gives every item icon in menu, including those of sub-menus, the colour. Callers run this on
     * each app bar offset change, so the icons are tinted in place: each drawable is mutated once
     * (so drawables shared with other menus keep their colour) and only its colour filter changes
     * afterwards.
     *
     * @param activity the activity showing the menu; nothing is tinted without one
     * @param menu     the menu, may be null before it is created
     * @param color    the colour the icons take
     */
    public static void colorIcons(Activity activity, Menu menu, int color) {
        if (activity == null || menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            if (item.hasSubMenu()) {
                colorIcons(activity, item.getSubMenu(), color);
            }
        }
    }
}
