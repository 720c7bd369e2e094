/*
 * Generates random test data from fixed name tables and one shared Random. mockContacts joins a
 * first name, a middle initial and a surname into names shaped like "First M. Last", and
 * mockNumber builds a six-digit string. No seed is set, so each run gives different values, and
 * the same name can come up more than once in a list.
 */
package me.valvotra.swyncme.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Creates dummy data for testing.
 */
public final class Mock {

    private Mock(){}

    /**
     * Twenty first names. Picks use nextInt(first.length), so the table can grow or shrink, but it
     * must not be empty because nextInt(0) throws IllegalArgumentException.
     */
    private static String[] first = {  "Anton",
                                       "Bruno",
                                       "Carla",
                                       "Dora",
                                       "Emil",
                                       "Felix",
                                       "Greta",
                                       "Hugo",
                                       "Ida",
                                       "Jonas",
                                       "Karl",
                                       "Lena",
                                       "Max",
                                       "Nora",
                                       "Otto",
                                       "Paula",
                                       "Rita",
                                       "Simon",
                                       "Theo",
                                       "Ute"};

    /**
     * Twenty-six single letters; mockContacts adds ". " after the chosen one to form the middle
     * initial.
     */
    private static String[] middle = {  "A",
                                        "B",
                                        "C",
                                        "D",
                                        "E",
                                        "F",
                                        "G",
                                        "H",
                                        "I",
                                        "J",
                                        "K",
                                        "L",
                                        "M",
                                        "N",
                                        "O",
                                        "P",
                                        "Q",
                                        "R",
                                        "S",
                                        "T",
                                        "U",
                                        "V",
                                        "W",
                                        "X",
                                        "Y",
                                        "Z"};

    /**
     * Nineteen surnames. With the other two tables this gives 20 × 26 × 19 = 9880 distinct names,
     * so long lists will repeat names.
     */
    private static String[] last = {    "Abel",
                                        "Brandl",
                                        "Claus",
                                        "Decker",
                                        "Engel",
                                        "Fink",
                                        "Graf",
                                        "Haas",
                                        "Jung",
                                        "Kern",
                                        "Lang",
                                        "Moser",
                                        "Nagel",
                                        "Pohl",
                                        "Roth",
                                        "Stein",
                                        "Thaler",
                                        "Vogel",
                                        "Winkler"};

    /**
     * One Random instance is shared by both methods, so each call moves on the same sequence of
     * values.
     */
    private static Random r = new Random();


    /**
     * Returns a new list with exactly number entries; a number of zero or less skips the loop and
     * returns an empty list.
     */
    public static List<String> mockContacts(Context context, int number) {
        List<String> contacts = new ArrayList<>();
        for (int i=0;i<number;i++) {
            // Each of the three parts is drawn on its own. For example, indices 0, 1 and 0 give
            // "Anton B. Abel".
            contacts.add(first[r.nextInt(first.length)] + " " + middle[r.nextInt(middle.length)] + ". " + last[r.nextInt(last.length)]);
        }
        return contacts;
    }

    /**
     * Always exactly six characters, each appended from nextInt(10); a leading zero is kept because
     * the result is a string.
     */
    public static String mockNumber(Context context) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<6; i++) {
            // nextInt(10) gives 0 to 9, and append(int) writes it as one decimal digit, so there
            // are 10^6 possible results, such as "042917".
            sb.append(r.nextInt(10));
        }
        return sb.toString();
    }
}
