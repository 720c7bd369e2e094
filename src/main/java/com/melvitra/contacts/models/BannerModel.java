/*
 * Stands in the contact list as a Contact of type BANNER that carries only a text, an empty flag
 * and an invite flag. The constructor sets all three, getName returns the text and setTitle
 * replaces it. The interface methods that have no meaning for a banner are deprecated and return
 * null, nothing or 0.
 */
package com.melvitra.contacts.models;

import java.util.List;

public class BannerModel implements Contact {

    private String text;
    /**
     * These flags are public fields and can also be reached through isEmpty(), setEmpty() and
     * isInvite(). There is no setter for isInvite.
     */
    public boolean isEmpty;
    public boolean isInvite;

    @Deprecated
    @Override
    public String getAvatarUri() {
        return null;
    }

    @Deprecated
    @Override
    public void setAvatarUri(String photoUri) {

    }

    @Override
    public Type getContactType() {
        return Type.BANNER;
    }

    @Override
    public String getName() {
        return text;
    }

    @Deprecated
    @Override
    public String getId() {
        return null;
    }

    @Deprecated
    @Override
    public NameModel getNameModel() {
        return null;
    }

    @Deprecated
    @Override
    public String prettyName(boolean isReversed) {
        return null;
    }

    @Deprecated
    @Override
    public List<EmailModel> getEmails() {
        return null;
    }

    @Deprecated
    @Override
    public List<PhoneModel> getPhones() {
        return null;
    }

    /**
     * Returns 0 for any argument, so a sort treats a banner as equal to every element it is
     * compared with.
     */
    @Deprecated
    @Override
    public int compareTo(Object another) {
        return 0;
    }

    public BannerModel(String text, boolean isEmpty, boolean isInvite) {
        this.text = text;
        this.isEmpty = isEmpty;
        this.isInvite = isInvite;
    }

    @Deprecated
    @Override
    public Boolean isInValvotraAddresBook() {
        return null;
    }

    @Deprecated
    @Override
    public Boolean isPending() {
        return null;
    }

    @Override
    public Boolean isConnectedValvotra() {
        // Returns false, not null, unlike isInValvotraAddresBook and isPending here.
        return false;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public void setTitle(String title) {
        this.text = title;
    }

    public boolean isInvite() {
        return isInvite;
    }
}
