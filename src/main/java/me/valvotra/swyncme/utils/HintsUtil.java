/*
 * Maps a TitleData's item ID to a localized hint string from resources. Returns an empty string
 * for a null TitleData or for any ID not listed.
 */
package me.valvotra.swyncme.utils;

import android.content.Context;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.network.models.TitleData;

public final class HintsUtil {

    public static String getHintForTitleData(Context context, TitleData titleData) {
        if (titleData == null) return "";
        // IDs are compared as exact strings, so a value such as "03" or " 3" falls to the default.
        switch (titleData.getItemID()) {
            case "3":
                return context.getResources().getString(R.string.hint_facebook);
            case "1":
                return context.getResources().getString(R.string.hint_mobile);
            case "2":
                return context.getResources().getString(R.string.hint_mail);
            case "12":
                return context.getResources().getString(R.string.hint_postal);
            case "14":
                return context.getResources().getString(R.string.hint_home);
            default:
                return "";
        }
    }

}
