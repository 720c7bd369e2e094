/*
 * Parses avatar strings that hold a private and a business part separated by ";", where the
 * literal text "null" marks a missing part.
 */
package me.valvotra.swyncme.utils;

import android.text.TextUtils;

/**
 * Util for splitting avatars with marker.
 *
 */
public class AvatarSplitUtil {

    public static String getPrivate(String avatar) {
        if (avatar == null)
            return null;
        // Example: "a.png;null" splits into ["a.png", "null"], so this returns "a.png" and
        // getBusiness returns null. A value without ";" yields null here.
        String[] split = avatar.split(";");
        if (split.length == 2) {
            if (split[0].equals("null"))
                return null;
            return split[0];
        }
        return null;
    }

    public static String getBusiness(String avatar) {
        if (avatar == null)
            return null;
        String[] split = avatar.split(";");
        if (split.length == 2) {
            if (split[1].equals("null"))
                return null;
            return split[1];
        }
        return null;
    }

    public static boolean isEmpty(String avatar) {
        if (avatar == null)
            return true;
        // Only the empty string and exactly "null;null" count as empty; "a.png;null" does not.
        return TextUtils.isEmpty(avatar) || avatar.equals("null;null");
    }

}
