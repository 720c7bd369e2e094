/*
 * Request body that sends a device id with a list of device contacts and, optionally, contacts to
 * delete, under "deviceid", "device_contacts" and "delete_contacts". The three-argument
 * constructor builds on the two-argument one and then sets the delete list.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * model for sending device contacts and deleted contacts
 */
public final class DeviceRequestModel extends ApiModel {

    @SerializedName("deviceid") private String deviceId;
    @SerializedName("device_contacts") private List<DeviceContactData> deviceContacts;
    @SerializedName("delete_contacts") private List<DeviceContactData> deleteContacts;

    /**
     * deleteContacts stays null here. Under Gson's default null handling, the "delete_contacts"
     * key is then left out of the JSON.
     */
    public DeviceRequestModel(String deviceId, List<DeviceContactData> deviceContacts) {
        this.deviceId = deviceId;
        this.deviceContacts = deviceContacts;
    }

    public DeviceRequestModel(String deviceId, List<DeviceContactData> deviceContacts, List<DeviceContactData> deleteContacts) {
        // Delegating keeps the setting of deviceId and deviceContacts in one place.
        this(deviceId, deviceContacts);
        this.deleteContacts = deleteContacts;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<DeviceContactData> getDeviceContacts() {
        return deviceContacts;
    }

    /**
     * Lists are held by reference, so the caller's later edits change what gets sent.
     */
    public void setDeviceContacts(List<DeviceContactData> deviceContacts) {
        this.deviceContacts = deviceContacts;
    }

    public List<DeviceContactData> getDeleteContacts() {
        return deleteContacts;
    }

    public void setDeleteContacts(List<DeviceContactData> deleteContacts) {
        this.deleteContacts = deleteContacts;
    }

    @Override
    public String toString() {
        return "DeviceRequestModel{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceContacts=" + deviceContacts +
                ", deleteContacts=" + deleteContacts +
                ", updatedContacts=" +
                '}';
    }
}
