/*
 * Request body that wraps a list of id pairs under "contacts" together with a
 * "notification_status" code taken from the nested NotificationStatus constants. The status starts
 * at NOT_FROM_NOTIFICATION, so callers set it only when a different code is needed.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * model for sending match request
 */
public final class ContactMatchData extends ApiModel {

    @SerializedName("contacts")
    private List<ContactMatchValues> contactMatchValues;

    /**
     * Defaults to 0 (NOT_FROM_NOTIFICATION). Because it is an Integer, setting it to null makes
     * Gson drop the key under its default null handling.
     */
    @SerializedName("notification_status")
    private Integer notificationStatus = NotificationStatus.NOT_FROM_NOTIFICATION;

    public List<ContactMatchValues> getContactMatchValues() {
        return contactMatchValues;
    }

    public void setContactMatchValues(List<ContactMatchValues> contactMatchValues) {
        this.contactMatchValues = contactMatchValues;
    }

    public Integer getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(Integer notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    @Override
    public String toString() {
        return "ContactMatchData{" +
                "contactMatchValues=" + contactMatchValues +
                "}" + "NotificationStatus: " + notificationStatus;
    }

    /**
     * Statuses for notification add
     */
     public static class NotificationStatus {

        /**
         * These values are boxed Integer objects, so compare them with equals.
         */
        public static final Integer NOTIFICATION_NOT_ADD = -1;
        public static final Integer NOTIFICATION_ADD = 1;
        public static final Integer NOT_FROM_NOTIFICATION = 0;
     }

}
