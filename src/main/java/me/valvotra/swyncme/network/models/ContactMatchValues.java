/*
 * Pairs a "syncaid" with a "localid" as one element of the "contacts" list in ContactMatchData.
 * The only constructor sets both ids, so the class has no no-argument constructor.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

/**
 * model inner model for sending match information
 */
public final class ContactMatchValues {

    @SerializedName("syncaid") private String syncaId;
    @SerializedName("localid") private String localId;

    public ContactMatchValues(String syncaId, String localId) {
        this.syncaId = syncaId;
        this.localId = localId;
    }

    public String getSyncaId() {
        return syncaId;
    }

    public void setSyncaId(String syncaId) {
        this.syncaId = syncaId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }
}
