/*
 * Response of a sync call: lists of added and deleted contacts, device contacts, groups and
 * companies, plus a "synctime" stamp. Gson fills each list from its key, and none has an
 * initializer. Any key missing from the JSON therefore leaves its list null, and callers must
 * check before iterating. Setters replace whole lists by reference.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * model for user synchronize response
 */
public class SyncResponse extends ApiModel {

    public static final int ITEM_TYPE = 42;

    /**
     * Additions and deletions come in matching pairs: synca_contacts with delete_synca,
     * device_contacts with delete_contacts, groups with delete_groups, and companies with
     * delete_companies.
     */
    @SerializedName("synca_contacts") private ArrayList<BaseUserData> syncaContacts;
    @SerializedName("delete_synca") private ArrayList<BaseUserData> deleteSynca;
    @SerializedName("device_contacts") private ArrayList<DeviceContactData> deviceContacts;
    @SerializedName("delete_contacts") private ArrayList<DeviceContactData> deleteContacts;
    @SerializedName("groups") private ArrayList<GroupData> groups;
    @SerializedName("companies") private ArrayList<CompanyUserData> companies;
    @SerializedName("delete_groups") private ArrayList<GroupData> deletedGroups;
    @SerializedName("delete_companies") private ArrayList<CompanyUserData> deleteCompanies;
    /**
     * A public long read from "synctime". It is 0 when the key is absent.
     */
    @SerializedName("synctime") public long syncTimestamp;

    public SyncResponse() {
    }

    public ArrayList<BaseUserData> getSyncaContacts() {
        return syncaContacts;
    }

    public void setSyncaContacts(ArrayList<BaseUserData> syncaContacts) {
        this.syncaContacts = syncaContacts;
    }

    public ArrayList<DeviceContactData> getDeviceContacts() {
        return deviceContacts;
    }

    public void setDeviceContacts(ArrayList<DeviceContactData> deviceContacts) {
        this.deviceContacts = deviceContacts;
    }

    public ArrayList<BaseUserData> getDeleteSynca() {
        return deleteSynca;
    }

    public void setDeleteSynca(ArrayList<BaseUserData> deleteSynca) {
        this.deleteSynca = deleteSynca;
    }

    public ArrayList<DeviceContactData> getDeleteContacts() {
        return deleteContacts;
    }

    public void setDeleteContacts(ArrayList<DeviceContactData> deleteContacts) {
        this.deleteContacts = deleteContacts;
    }

    public ArrayList<GroupData> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<GroupData> groups) {
        this.groups = groups;
    }

    public ArrayList<CompanyUserData> getCompanies() {
        return companies;
    }

    public void setCompanies(ArrayList<CompanyUserData> companies) {
        this.companies = companies;
    }

    public ArrayList<GroupData> getDeletedGroups() {
        return deletedGroups;
    }

    public void setDeletedGroups(ArrayList<GroupData> deletedGroups) {
        this.deletedGroups = deletedGroups;
    }

    public ArrayList<CompanyUserData> getDeleteCompanies() {
        return deleteCompanies;
    }

    public void setDeleteCompanies(ArrayList<CompanyUserData> deleteCompanies) {
        this.deleteCompanies = deleteCompanies;
    }

    /**
     * Prints only the four contact lists; groups, companies and synctime are left out of the text.
     */
    @Override public String toString() {
        return "SyncResponse{" +
            "syncaContacts=" + syncaContacts +
            ", deviceContacts=" + deviceContacts +
            ", deleteSynca=" + deleteSynca +
            ", deleteContacts=" + deleteContacts +
            '}';
    }
}
