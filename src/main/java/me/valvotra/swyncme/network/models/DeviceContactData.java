/*
 * Carries one device contact for Gson: its local id, name parts, a string-to-string "info" map,
 * and the invite and "top" values. The four constructors fill different subsets. The single-id
 * form also sets the inherited itemID, and the two-argument form leaves every name field null.
 * Fields a constructor does not receive keep Java defaults (null, 0, false).
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * model for device contacts
 */
public class DeviceContactData extends ApiModel {
    public static final int ITEM_TYPE = 41;

    @SerializedName("localid") private String localId;
    @SerializedName("nameprefix") private String nameprefix;
    @SerializedName("firstname") private String firstName;
    @SerializedName("lastname") private String lastName;
    /**
     * Serialized as a JSON object whose values are all strings. It is null when not provided.
     */
    @SerializedName("info") private HashMap<String, String> info;
    @SerializedName("autoInvite") private int autoInvite;
    @SerializedName("inviteTime") private int inviteTime;
    @SerializedName("top") private boolean top;
    /**
     * Everything starts at Java defaults; Gson can use this constructor when reading JSON.
     */
    public DeviceContactData() {
    }

    public DeviceContactData(String contactId){
        // The inherited itemID and localId get the same value, so the object can be matched by
        // either one.
        this.itemID = contactId;
        localId = contactId;
    }

    /**
     * Leaves autoInvite and inviteTime at 0 and itemID unset.
     */
    public DeviceContactData(String localId, String nameprefix, String firstName, String lastName, HashMap<String, String> info, boolean top) {
        this.localId = localId;
        this.nameprefix = nameprefix;
        this.firstName = firstName;
        this.lastName = lastName;
        this.info = info;
        this.top = top;
    }

    /**
     * Sets only the id and the info map, so the names stay null and top stays false.
     */
    public DeviceContactData(String localId, HashMap<String, String> info) {
        this.localId = localId;
        this.info = info;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getNameprefix() {
        return nameprefix;
    }

    public void setNameprefix(String nameprefix) {
        this.nameprefix = nameprefix;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Returns the stored map itself, so changes made through it alter this object.
     */
    public HashMap<String, String> getInfo() {
        return info;
    }

    public void setInfo(HashMap<String, String> info) {
        this.info = info;
    }

    public int getAutoInvite() {
        return autoInvite;
    }

    public void setAutoInvite(int autoInvite) {
        this.autoInvite = autoInvite;
    }

    public int getInviteTime() {
        return inviteTime;
    }

    public void setInviteTime(int inviteTime) {
        this.inviteTime = inviteTime;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    @Override
    public String toString() {
        return "DeviceContactData{" +
                "localId='" + localId + '\'' +
                ", nameprefix='" + nameprefix + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", info='" + info + '\'' +
                ", autoInvite='" + autoInvite + '\'' +
                ", inviteTime='" + inviteTime + '\'' +
                ", top='" + top + '\'' +
                '}';
    }
}
