/*
 * Builds a display name from a NameModel and a raw display-name string, and reduces a display name
 * to two tokens for an initials drawable. Both methods split on single spaces. For strings of more
 * than two tokens, they treat leading tokens that are under three characters or match
 * namePrefixesRegex as a title prefix. getPrettyName fills in whatever first name, last name and
 * prefix the model lacks from the display name, then orders them by the reverse flag.
 */
package com.melvitra.contacts.utils;

import com.melvitra.contacts.models.NameModel;

public class PrettyNameUtil {

    /**
     * Matched case-insensitively with String.matches, so a token must match the pattern as a
     * whole; prof, Prof. and mag all count as prefixes. Tokens under three characters skip this
     * pattern and always count as prefixes.
     */
    private static final String namePrefixesRegex = "(?i)(miss|b.?sc|b.?eng|be|m.?sc|m.?e[d|ng]|mb[ea]|dipl[.-]{1}.*||dr dr|dr. dr|dr.dr|ddr|ll.?m||univ[.-]{1}.*|prof|mag).?";

    public static String getPrettyName(final String displayName, final NameModel name, final boolean reverse) {
        StringBuilder result = new StringBuilder(30);
        String firstName = "", lastName = "", namePrefix = "";
        if (name != null) {
            firstName = name.getFirstName() != null ? name.getFirstName() : "";
            lastName = name.getLastName() != null ? name.getLastName() : "";
            namePrefix = name.getNamePrefix() != null ? name.getNamePrefix() : "";
        }
        // For Prof Dr Jane Doe with an empty model, Prof and Dr become the prefix Prof Dr with z
        // at 2. Jane becomes the first name and Doe the last, giving Prof Dr Jane Doe, or Prof Dr
        // Doe Jane when reversed.
        if (notNull(displayName)) {
            String[] fullNameToks = displayName.split(" ");
            int z = 0;
            if (fullNameToks.length > 2) {
                String namePref = "";
                for (String nameTok : fullNameToks) {
                    if (z >= fullNameToks.length) {
                        break;
                    }
                    if (nameTok.length() < 3 || nameTok.matches(namePrefixesRegex)) {
                        namePref += nameTok + " ";
                        z++;
                    } else {
                        if (z > 0) {
                            // A prefix already on the model wins. Otherwise the detected prefix is
                            // taken and stripped from the start of the model's first name, or
                            // failing that its last name, so Prof Dr Jane becomes Jane.
                            if (!notNull(namePrefix)) {
                                if (firstName != null && firstName.length() > 0 && firstName.startsWith(namePref)) {
                                    firstName = firstName.substring(namePref.length(), firstName.length());
                                } else if (lastName != null && lastName.length() > 0 && lastName.startsWith(namePref)) {
                                    lastName = lastName.substring(namePref.length(), lastName.length());
                                }
                                namePrefix = namePref;
                            }
                        }
                        break;
                    }
                }
            }
            if (!notNull(firstName)) {
                if ((z + 1) == fullNameToks.length) {
                    firstName = fullNameToks[z];
                } else {
                    // This loop also advances z to the last token index, which the last-name step
                    // below needs to pick the final token. The trailing space added after each
                    // token is then cut off.
                    for (int i = z; i < fullNameToks.length - 1; i++, z++)
                        firstName += fullNameToks[i] + " ";
                    if (firstName != null && firstName.length() > 1) {
                        firstName = firstName.substring(0, firstName.length() - 1);
                    }
                }
            }
            if (!notNull(lastName) && firstName != null && (z + 1) == fullNameToks.length) {
                // With a single token and no model last name, that token becomes both names, and
                // the equal-names check below prints it only once.
                if (!fullNameToks[z].equals(firstName) && fullNameToks.length == 1) {
                    firstName = fullNameToks[z];
                }
                lastName = fullNameToks[z];
            }
        }
        if (notNull(namePrefix)) {
            result.append(namePrefix.trim());
            result.append(" ");
        }
        if (notNull(firstName) && notNull(lastName)) {
            if (firstName.equals(lastName)) {
                result.append(firstName);
            } else {
                if (reverse) {
                    result.append(lastName);
                    result.append(" ");
                    result.append(firstName);
                } else {
                    result.append(firstName);
                    result.append(" ");
                    result.append(lastName);
                }
            }
        } else if (notNull(firstName)) {
            if (reverse) {
                // Reversing a first name of several words moves its last word to the front, so
                // Jane Doe becomes Doe Jane.
                if (firstName.trim().contains(" ")) {
                    String firNameTrim = firstName.trim();
                    int p = firNameTrim.lastIndexOf(" ");
                    result.append(firNameTrim.substring(p + 1, firNameTrim.length()));
                    result.append(" ");
                    result.append(firNameTrim.substring(0, p));
                } else {
                    result.append(firstName);
                }
            } else {
                result.append(firstName);
            }
        } else if (notNull(lastName)) {
            if (reverse) {
                result.append(lastName);
            } else {
                // Without reverse, a multi-word last name also has its last word moved to the
                // front. A one-word last name gets a trailing space, which the final trim removes.
                if (lastName.trim().contains(" ")) {
                    String lastNameTrim = lastName.trim();
                    int p1 = lastNameTrim.lastIndexOf(" ");
                    result.append(lastNameTrim.substring(p1 + 1, lastNameTrim.length()));
                    result.append(" ");
                    result.append(lastNameTrim.substring(0, p1));
                } else {
                    result.append(lastName);
                    result.append(" ");
                }
            }
        }
        return result.toString().trim();
    }

    /**
     * Treats null, the empty string and the text null in any letter case as absent. A
     * whitespace-only string counts as present.
     */
    private static boolean notNull(final String str) {
        return (str != null && !str.equalsIgnoreCase("null") && str.length() > 0);
    }

    /**
     * Drops a leading run of prefix tokens only when a non-prefix token follows it, then keeps the
     * first and last remaining tokens, so Prof Dr Jane Ann Doe gives Jane Doe. If every token is a
     * prefix, nothing is dropped. Null or empty input is returned as is.
     */
    public static String getInitialsDrawableName(String displayName) {
        if (notNull(displayName)) {
            String[] fullNameToks = displayName.split(" ");
            int z = 0;
            if (fullNameToks.length > 2) {
                String namePref = "";
                for (String nameTok : fullNameToks) {
                    if (z >= fullNameToks.length) {
                        break;
                    }
                    if (nameTok.length() < 3 || nameTok.matches(namePrefixesRegex)) {
                        namePref += nameTok + " ";
                        z++;
                    } else {
                        if (z > 0) {
                            displayName = displayName.substring(namePref.length(),
                                    displayName.length());
                        }
                        break;
                    }
                }
            }
            if (z != 0) {
                // Splits again because the prefix was cut from displayName, which leaves the
                // earlier tokens stale.
                fullNameToks = displayName.split(" ");
            }
            if (fullNameToks.length > 1) {
                displayName = fullNameToks[0] + " "
                        + fullNameToks[fullNameToks.length - 1];
            }
        }
        return displayName;
    }
}
