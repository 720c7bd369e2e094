/*
 * Builds the outgoing record of what the user shares with one company. It has only setters, so the
 * app fills it field by field and Gson turns it into JSON under the listed keys. status keeps the
 * int default 0 until setStatus is called, so sending a share needs an explicit setStatus(3).
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * What the user shares with a company: the profile values for the fields the company asks for,
 * the answers to its own questions and the shared entries. A fresh instance declines.
 */
public class CompanyContactData extends ApiModel {

    /**
     * Written into the inherited type field by the constructor.
     */
    public static final int ITEM_TYPE = 51;

    // 3 when sharing
    @SerializedName("status") private int status;
    @SerializedName("name") private String name;
    @SerializedName("telephone") private String telephone;
    @SerializedName("festnetz") private String festnetz;
    @SerializedName("email") private String email;
    @SerializedName("location") private String location;
    @SerializedName("facebook") private String facebook;
    @SerializedName("twitter") private String twitter;
    @SerializedName("skype") private String skype;
    @SerializedName("website") private String website;
    @SerializedName("xing") private String xing;
    @SerializedName("gplus") private String gplus;
    @SerializedName("instagram") private String instagram;
    @SerializedName("linkedin") private String linkedin;
    /**
     * A list that is never set stays null; with Gson's default settings such a field is left out
     * of the JSON instead of being sent as an empty array.
     */
    @SerializedName("contacts") private List<ContactInfoData> contacts;
    @SerializedName("custom") private List<ContactInfoData> custom;

    public CompanyContactData() {
        type = ITEM_TYPE;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setFestnetz(String festnetz) {
        this.festnetz = festnetz;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setSkype(String skype) {
        this.skype = skype;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setXing(String xing) {
        this.xing = xing;
    }

    public void setGplus(String gplus) {
        this.gplus = gplus;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up when this object
     * is serialized.
     */
    public void setContacts(List<ContactInfoData> contacts) {
        this.contacts = contacts;
    }

    public void setCustom(List<ContactInfoData> custom) {
        this.custom = custom;
    }
}
