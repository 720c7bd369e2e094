package com.melvitra.contacts.models;

import com.google.gson.annotations.SerializedName;

/**
 * Base class for typed detail rows. The SerializedName keys fix the Gson JSON names, so renaming a
 * field does not change the wire format.
 */
public class CommonDataModel {

    /**
     * e.g. used in phones or emails for 'work' or 'mobile'
     * look for android api for particular int consts
     */
    @SerializedName("type")
    private String type;

    /**
     * e.g. used in phones or emails for custom value 'call me'
     */
    @SerializedName("label")
    private String label;

    /**
     * e.g. used to be able to sync a contact before
     */
    @SerializedName("valvotraType")
    private String valvotraType;

    /**
     * e.g. used on backend to be absolutely sure a contact belongs to a valvotra id
     */
    @SerializedName("valvotraSection")
    private String valvotraSection;

    /**
     * e.g. used to be able to sync a contact before
     */
    @SerializedName("valvotraId")
    private String valvotraId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * "2" gives 2. A null type or a non-numeric one such as "work" throws NumberFormatException.
     */
    public int getTypeAsInt() {
        return Integer.parseInt(type);
    }

    public String getValvotraType() {
        return valvotraType;
    }

    public void setValvotraType(String valvotraType) {
        this.valvotraType = valvotraType;
    }

    public String getValvotraSection() {
        return valvotraSection;
    }

    public void setValvotraSection(String section) {
        this.valvotraSection = section;
    }

    public String getValvotraId() {
        return valvotraId;
    }

    public void setValvotraId(String valvotraId) {
        this.valvotraId = valvotraId;
    }
}
