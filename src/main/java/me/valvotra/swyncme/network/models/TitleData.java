/*
 * Describes one kind of contact entry: a title, an input type code and two image URLs from JSON,
 * plus a value field with no @SerializedName. The ITEM_ID_* and INPUT_TYPE_* constants are fixed
 * String codes. ContactInfoData holds one TitleData as its contact type.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * model for contact information types. it includes theirs title types id, title and icon.
 */
public class TitleData extends ApiModel {
    public static final int ITEM_TYPE = 37;

    /**
     * These are String constants, so compare them with equals, not ==.
     */
    public static final String ITEM_ID_MOBIL = "1";
    public static final String ITEM_ID_FESTNETZ = "14";
    public static final String ITEM_ID_MAIL = "2";
    public static final String ITEM_ID_FACEBOOK = "3";
    public static final String ITEM_ID_TWITTER = "4";
    public static final String ITEM_ID_SKYPE = "5";
    public static final String ITEM_ID_WEBSITE = "6";
    public static final String ITEM_ID_XING = "7";
    public static final String ITEM_ID_GOOGLE_PLUS = "9";
    public static final String ITEM_ID_INSTAGRAM = "10";
    public static final String ITEM_ID_LINKEDIN = "11";
    public static final String ITEM_ID_ADDRESS = "12";

    public static final String INPUT_TYPE_NUMBER = "1";
    public static final String INPUT_TYPE_EMAIL = "2";
    public static final String INPUT_TYPE_FREETEXT = "3";
    public static final String INPUT_TYPE_ADDRESS = "4";

    @SerializedName("title") private String title;
    @SerializedName("inputtype") private String inputType;
    @SerializedName("imageurl") private String imageUrl;
    @SerializedName("secondaryurl") private String secondaryImageUrl;

    /**
     * Has no JSON key of its own. Under a default Gson configuration it is mapped under the field
     * name "value".
     */
    private String value;

    /**
     * Sets fields through the setters, so inputType and secondaryImageUrl stay null and itemID is
     * unset.
     */
    public TitleData(String title, String value, String imageUrl) {
        setTitle(title);
        setValue(value);
        setImageUrl(imageUrl);
    }

    public TitleData() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the same imageUrl field as getImageUrl.
     */
    public String imageGray() {
        return imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    /**
     * Returns secondaryImageUrl, and is the only accessor for that field.
     */
    public String imageYellow() {
        return secondaryImageUrl;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override public String toString() {
        return "TitleData{" +
            "title='" + title + '\'' +
            ", value='" + value + '\'' +
            ", inputType='" + inputType + '\'' +
            ", imageUrl='" + imageUrl + '\'' +
            '}';
    }
}
