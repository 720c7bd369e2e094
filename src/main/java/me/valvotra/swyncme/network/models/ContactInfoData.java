/*
 * Holds one contact entry (a typed value plus an old value) that Gson maps to and from JSON, along
 * with fields that carry no @SerializedName. The kind of entry lives in the nested TitleData, and
 * deepCopy derives typeId from that TitleData's itemID. equalList collects other entries that
 * callers attach through addToEqualList.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * model for received contact information
 */
public class ContactInfoData extends ApiModel {

    public static final int ITEM_TYPE = 40;

    /**
     * The JSON "contact_type" object. deepCopy reads its itemID, so it must be non-null before a
     * copy is made.
     */
    @SerializedName("contact_type") private TitleData contactType;
    @SerializedName("value") private String value;
    @SerializedName("oldvalue") private String oldValue;

    /**
     * Kept as the raw int from "verified", not as a boolean, and isVerified() returns it
     * unchanged.
     */
    @SerializedName("verified") private int isVerified;
    private String contactId;
    private boolean isPrivate;
    private String typeId;
    /**
     * Starts as an empty ArrayList so that addToEqualList works on a new object. After
     * setEqualList(null), addToEqualList throws NullPointerException.
     */
    private List<ContactInfoData> equalList = new ArrayList<>();
    @SerializedName("category") private int category;
    private boolean isMissing = false;
    @SerializedName("location")
    @Since(2.2)
    public AddressData addressData;


    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public TitleData getContactType() {
        return contactType;
    }

    public void setContactType(TitleData contactType) {
        this.contactType = contactType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public int isVerified() {
        return isVerified;
    }

    public void setVerified(int verified) {
        isVerified = verified;
    }

    /**
     * Appends to the live list and does not filter duplicates.
     */
    public void addToEqualList(ContactInfoData info){
        this.equalList.add(info);
    }

    public List<ContactInfoData> getEqualList() {
        return equalList;
    }

    /**
     * Stores the given list by reference, so later changes the caller makes to it show up here.
     */
    public void setEqualList(List<ContactInfoData> equalList) {
        this.equalList = equalList;
    }


    public boolean isMissing() {
        return isMissing;
    }

    public void setMissing(boolean missing) {
        isMissing = missing;
    }

    @Override public String toString() {
        return "ContactInfoData{" +
            "contactId='" + contactId + '\'' +
            ", isPrivate=" + isPrivate +
            ", typeId='" + typeId + '\'' +
            ", category=" + category +
            ", contactType=" + contactType +
            ", value='" + value + '\'' +
            ", oldValue='" + oldValue + '\'' +
            ", isVerified=" + isVerified +
            '}';
    }

    /**
     * Copy fields to new object
     *
     * @return new ContactInfoData object with values
     */
    public ContactInfoData deepCopy(){
        // Only category, contactType, value, itemID and typeId are set on the copy. contactId,
        // isPrivate, oldValue, isVerified, equalList, isMissing and addressData keep their
        // defaults.
        ContactInfoData copyData = new ContactInfoData();
        copyData.setCategory(getCategory());
        // The copy shares this same TitleData instance rather than a duplicate.
        copyData.setContactType(getContactType());
        copyData.setValue(getValue());
        copyData.setItemID(getItemID());
        // typeId comes from the contact type's itemID, not from this object's typeId. A null
        // contactType throws NullPointerException here.
        copyData.setTypeId(getContactType().getItemID());
        return  copyData;
    }
}
