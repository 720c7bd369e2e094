/*
 * Two category ids and a lookup from an id to its localized label, read from the app's string
 * resources.
 */
package me.valvotra.swyncme.network.models;

import android.content.Context;

import me.valvotra.swyncme.R;

public final class Category {

    /**
     * Private categories
     */
    public static final int PRIVATE = 1;

    /**
     * Business categories
     */
    public static final int BUSINESS = 2;


    public static String getName(Context context, int category) {
        switch (category) {
            case PRIVATE:
                return context.getString(R.string.privateDetail);
            case BUSINESS:
                return context.getString(R.string.businessDetail);
        }

        // Any id other than PRIVATE or BUSINESS, for example 0, gets an empty string instead of
        // null, so callers can display the result directly.
        return "";
    }

}
