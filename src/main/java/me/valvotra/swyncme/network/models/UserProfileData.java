/*
 * Wraps the user's contact list for Gson, mapped from the contact_list key, and exposes it through
 * a getter and a setter.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * User data
 */
public final class UserProfileData extends ApiModel {

    public static final int ITEM_TYPE = 45;

    /**
     * User's contacts
     */
    @SerializedName("contact_list")
    private ArrayList<ContactInfoData> contactList;

    /**
     * Gets value of field {@link #contactList}.
     */
    public ArrayList<ContactInfoData> getContactList() {
        // Returns the stored list itself rather than a copy, so changes made by a caller show up
        // here. It is null when the JSON had no contact_list.
        return contactList;
    }

    /**
     * Sets value of field {@link #contactList}.
     */
    public void setContactList(ArrayList<ContactInfoData> contactList) {
        this.contactList = contactList;
    }

    @Override
    public String toString() {
        return "UserProfileData{" +
                "contacts=" + contactList +
                '}';
    }
}
