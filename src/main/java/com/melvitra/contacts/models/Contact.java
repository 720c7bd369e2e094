package com.melvitra.contacts.models;

import java.util.List;

/**
 * Raw Comparable, so compareTo takes Object; ContactModel casts the argument to Contact.
 */
public interface Contact extends Comparable {

    String getId();

    String getName();

    NameModel getNameModel();

    String prettyName(boolean reverse);

    String getAvatarUri();

    void setAvatarUri(String photoUri);

    Contact.Type getContactType();

    List<EmailModel> getEmails();

    List<PhoneModel> getPhones();

    /**
     * These Boolean results may be null; BannerModel returns null for the first two.
     */
    Boolean isInValvotraAddresBook();

    Boolean isPending();

    Boolean isConnectedValvotra();

    /**
     * Any value other than CONTACT marks a list row, not a full contact.
     */
    enum Type {
        /**
         * Complete contact - normal mode
         */
        CONTACT,

        /**
         * Contact is company
         */
        COMPANY,

        /**
         * Contact is group section
         */
        GROUP,

        /**
         * Contact is alphabetic section
         */
        HEADER,

        /**
         * Used for "no contact" banner
         */
        BANNER
    }

}
