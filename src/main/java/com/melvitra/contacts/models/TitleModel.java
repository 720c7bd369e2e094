/*
 * A header row among contacts: it holds a title, an optional subtitle and a big-title flag,
 * answers getName with the title and getContactType with Type.HEADER, and its other overridden
 * methods return null or 0 or do nothing.
 */
package com.melvitra.contacts.models;

import java.util.List;

public class TitleModel implements Contact {
    private String title;
    private String subtitle;
    /**
     * Set only by the constructor; unlike title and subtitle, it has no setter.
     */
    private boolean isBigTitle;

    public TitleModel(String title, boolean isBigTitle) {
        this.title = title;
        this.isBigTitle = isBigTitle;
    }

    public boolean isBigTitle() {
        return isBigTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public Type getContactType() {
        return Type.HEADER;
    }

    @Override
    @Deprecated
    public int compareTo(Object o) {
        // Reports equality with any object, including other headers and values that are not
        // contacts.
        return 0;
    }

    //===============================================================
    // Not used methods
    //===============================================================

    @Override
    @Deprecated
    public List<EmailModel> getEmails() {
        // Returns null, not an empty list, so a caller that iterates the result must check it
        // first; getPhones does the same.
        return null;
    }

    @Override
    public Boolean isConnectedValvotra() {
        return null;
    }

    @Override
    @Deprecated
    public List<PhoneModel> getPhones() {
        return null;
    }

    @Override
    @Deprecated
    public String getId() {
        return null;
    }

    @Override
    @Deprecated
    public String prettyName(boolean prettyName) {
        return null;
    }


    @Override
    @Deprecated
    public NameModel getNameModel() {
        return null;
    }

    @Override
    @Deprecated
    public String getAvatarUri() {
        return null;
    }

    @Override
    @Deprecated
    public void setAvatarUri(String avatarUri) {

    }


    @Override
    @Deprecated
    public Boolean isInValvotraAddresBook() {
        return null;
    }

    @Override
    @Deprecated
    public Boolean isPending() {
        return null;
    }
}
