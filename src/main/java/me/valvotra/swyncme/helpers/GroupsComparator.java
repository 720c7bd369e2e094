/*
 * Orders groups by title without regard to case, comparing the titles upper-cased in the default
 * locale; neither title may be null.
 */
package me.valvotra.swyncme.helpers;

import java.util.Comparator;
import java.util.Locale;

import me.valvotra.swyncme.network.models.GroupData;

/**
 * Comparator for sorting groups by title.
 */
public final class GroupsComparator implements Comparator<GroupData> {

    @Override
    public int compare(GroupData lhs, GroupData rhs) {
        final Locale locale = Locale.getDefault();
        return lhs.getTitle().toUpperCase(locale).compareTo(rhs.getTitle().toUpperCase(locale));
    }
}
