/*
 * Builds round TextDrawable avatars showing up to two uppercase letters taken from a user's or
 * contact's name. Each public overload gets its text from a getInitials overload, then configures
 * a TextDrawable builder with the shared font, a border resource, a text color and optionally a
 * font size. The BaseUserData path goes straight to getInitialsOfFirstAndLast. The Contact path
 * first tries the structured first and last names, then the contact's display name, and otherwise
 * keeps two spaces.
 */
package me.valvotra.swyncme.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.NameModel;
import com.melvitra.contacts.utils.PrettyNameUtil;

import java.util.Locale;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.widgets.TextDrawable;

public final class InitialsUtil {

    /**
     * The font is loaded from assets when the class is initialized and shared by every drawable
     * built here.
     */
    private static Typeface font;

    static {
        // Runs when the class is first used, so Valvotra.get() must already return a usable instance
        // by then.
        font = Typeface.createFromAsset(Valvotra.get().getAssets(), "fonts/NolanNextMedium.otf");
    }

    private InitialsUtil() {
        font = Typeface.createFromAsset(Valvotra.get().getAssets(), "fonts/NolanNextMedium.otf");
    }

    /**
     * useLastname picks which name part leads. defaultColor is used both as the text color and as
     * the third argument to buildRound, with Color.WHITE as the second.
     */
    public static TextDrawable getInitialsDrawable(BaseUserData userData, boolean useLastname, int defaultColor, int boardDrawableId) {
        String drawableName = getInitials(userData, useLastname);

        return TextDrawable.builder()
                .beginConfig()
                .withBorder(boardDrawableId)
                .useFont(font)
                .textColor(defaultColor)
                .endConfig().buildRound(drawableName, Color.WHITE, defaultColor);
    }

    public static TextDrawable getInitialsDrawable(Contact contact, boolean useLastname, int defaultColor, int boardDrawableId) {
        String drawableName = getInitials(contact, useLastname);

        return TextDrawable.builder()
                .beginConfig()
                .withBorder(boardDrawableId)
                .useFont(font)
                .textColor(defaultColor)
                .endConfig().buildRound(drawableName, Color.WHITE, defaultColor);
    }

    /**
     * fontDP goes to the builder's fontSize. The overloads without it leave the builder's own
     * default size.
     */
    public static TextDrawable getInitialsDrawable(Contact contact, boolean useLastname, int defaultColor, int boardDrawableId, int fontDP) {
        String drawableName = getInitials(contact, useLastname);

        return TextDrawable.builder()
                .beginConfig()
                .withBorder(boardDrawableId)
                .useFont(font)
                .fontSize(fontDP)
                .textColor(defaultColor)
                .endConfig().buildRound(drawableName, Color.WHITE, defaultColor);
    }


    /**
     * Unlike getInitialsDrawable, the text color and the color passed to buildRound come from
     * separate arguments.
     */
    public static TextDrawable getNewInitialsDrawable(BaseUserData userData, boolean useLastname, int defaultBackgroundColor, int defaultTextColor, int boardDrawableId) {
        String drawableName = getInitials(userData, useLastname);

        return TextDrawable.builder()
                .beginConfig()
                .withBorder(boardDrawableId)
                .useFont(font)
                .textColor(defaultTextColor)
                .endConfig().buildRound(drawableName, Color.WHITE, defaultBackgroundColor);
    }

    public static TextDrawable getNewInitialsDrawable(Contact contact, boolean useLastname, int defaultBackgroundColor, int defaultTextColor, int boardDrawableId) {
        String drawableName = getInitials(contact, useLastname);

        return TextDrawable.builder()
                .beginConfig()
                .withBorder(boardDrawableId)
                .useFont(font)
                .textColor(defaultTextColor)
                .endConfig().buildRound(drawableName, Color.WHITE, defaultBackgroundColor);
    }

    public static TextDrawable getNewInitialsDrawable(Contact contact, boolean useLastname, int defaultBackgroundColor, int defaultTextColor, int boardDrawableId, int fontDP) {
        String drawableName = getInitials(contact, useLastname);

        return TextDrawable.builder()
                .beginConfig()
                .withBorder(boardDrawableId)
                .useFont(font)
                .fontSize(fontDP)
                .textColor(defaultTextColor)
                .endConfig().buildRound(drawableName, Color.WHITE, defaultBackgroundColor);
    }


    /**
     * Uses the stored names as given and skips the whole-name shortcuts that the Contact overload
     * tries first.
     */
    private static String getInitials(BaseUserData userData, boolean useLastname) {
        String firstname = userData.getFirstname();
        String lastname = userData.getLastname();

        return getInitialsOfFirstAndLast(firstname, lastname, useLastname);
    }

    /**
     * Tries, in order: two letters of the preferred name part, then PrettyNameUtil's form of the
     * joined names, then the contact's display name. If any step throws, the exception is logged
     * and whatever drawableName holds at that point is returned, starting from two spaces.
     */
    private static String getInitials(Contact contact, boolean useLastname) {
        String drawableName = "  ";
        try {
            NameModel nameModel = contact.getNameModel();

            if (nameModel != null && (!TextUtils.isEmpty(nameModel.getFirstName()) || !TextUtils.isEmpty(nameModel.getLastName()))) {
                String firstname = nameModel.getFirstName();
                String lastname = nameModel.getLastName();

                // For example, first name "anna" with useLastname false gives "AN". A name of two
                // or fewer characters is returned as is without uppercasing, so "jo" stays "jo".
                if (useLastname == false && !TextUtils.isEmpty(firstname)) {
                    if (firstname.length() > 2) {
                        drawableName = firstname.substring(0, 2).toUpperCase(Locale.getDefault());
                    } else {
                        drawableName = firstname;
                    }
                    return drawableName;
                } else if (useLastname && !TextUtils.isEmpty(lastname)) {
                    if (lastname.length() > 2) {
                        drawableName = lastname.substring(0, 2).toUpperCase(Locale.getDefault());
                    } else {
                        drawableName = lastname;
                    }
                    return drawableName;
                }


                // Reached only when the preferred part is empty, for example useLastname true with
                // no last name. The non-empty parts are joined with a space and passed to
                // PrettyNameUtil.
                String name = "";

                if (!TextUtils.isEmpty(firstname)) {
                    name += firstname + " ";
                }
                if (!TextUtils.isEmpty(lastname)) {
                    name += lastname;
                }

                drawableName = PrettyNameUtil.getInitialsDrawableName(name.trim());

                // With a multi-word result, two letters are taken from the first word, or the last
                // word when useLastname is set, provided that word has at least two characters.
                // Otherwise the first letters of the first and last words are combined.
                if (drawableName != null && drawableName.contains(" ")) {
                    String[] drawableParts = drawableName.split(" ");
                    if (useLastname == false && drawableParts[0].length() > 1) {
                        drawableName = drawableParts[0].substring(0, 2).toUpperCase(Locale.getDefault());
                    } else if (useLastname && drawableParts[drawableParts.length - 1].length() > 1) {
                        drawableName = drawableParts[drawableParts.length - 1].substring(0, 2).toUpperCase(Locale.getDefault());
                    } else {
                        drawableName = getInitialsOfFirstAndLast(drawableParts[0], drawableParts[drawableParts.length - 1], useLastname);
                    }
                } else {
                    // A null or single-word result falls back to the raw first and last names.
                    drawableName = getInitialsOfFirstAndLast(firstname, lastname, useLastname);
                }
            } else {
                // With no structured name, the display name goes through the same steps. If the
                // result has no space, the first two characters of the display name itself are
                // uppercased, or the whole name is kept when it has two or fewer characters.
                String name = contact.getName();
                if (!TextUtils.isEmpty(name)) {
                    drawableName = PrettyNameUtil.getInitialsDrawableName(name);

                    if (drawableName != null && drawableName.contains(" ")) {
                        String[] drawableParts = drawableName.split(" ");

                        if (useLastname == false && drawableParts[0].length() > 1) {
                            drawableName = drawableParts[0].substring(0, 2).toUpperCase(Locale.getDefault());
                        } else if (useLastname && drawableParts[drawableParts.length - 1].length() > 1) {
                            drawableName = drawableParts[drawableParts.length - 1].substring(0, 2).toUpperCase(Locale.getDefault());
                        } else {
                            drawableName = getInitialsOfFirstAndLast(drawableParts[0], drawableParts[drawableParts.length - 1], useLastname);
                        }
                    } else {
                        if (name.length() > 2) {
                            drawableName = name.substring(0, 2).toUpperCase(Locale.getDefault());
                        } else {
                            drawableName = name;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawableName;
    }

    /**
     * With both names, takes one letter of each, and useLastname swaps their order: "anna","berg"
     * gives "AB", or "BA" with useLastname. With only one name, takes its first two letters, and a
     * one-letter name gives "". With neither name, the result is two spaces.
     */
    private static String getInitialsOfFirstAndLast(String firstname, String lastname, boolean useLastname) {
        String initials = "";
        String firstInitial = " ";
        String secondInitial = "";

        if (!TextUtils.isEmpty(firstname) && !TextUtils.isEmpty(lastname)) {
            if (firstname.length() > 0 && lastname.length() > 0) {
                firstInitial = firstname.substring(0, 1);
                secondInitial = lastname.substring(0, 1);
            } else {
                firstInitial = "";
            }
        } else if (!TextUtils.isEmpty(firstname)) {
            if (firstname.length() > 1) {
                firstInitial = firstname.substring(0, 2);
            } else {
                firstInitial = "";
            }
        } else if (TextUtils.isEmpty(lastname)) {
            secondInitial = " ";
        } else {
            if (lastname.length() > 1) {
                secondInitial = lastname.substring(0, 2);
            }
            firstInitial = "";
        }

        if (useLastname) {
            initials = secondInitial + firstInitial;
        } else {
            initials = firstInitial + secondInitial;
        }

        initials = initials.toUpperCase(Locale.getDefault());
        return initials;
    }
}
