/*
 * Models a notification read from JSON: a type code, a status code, a time, references to an
 * element, group, company or user, plus text and a link. The NOTIFICATION_* and STATUS_* constants
 * are fixed int codes, and isUnreadRequest reduces status to a single pending check. date and
 * isTitleItem have no @SerializedName and are public, so callers can also set them directly.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * model for notifications
 */
public class NotificationData extends ApiModel {

    public static final int ITEM_TYPE = 43;

    public static final int   NOTIFICATION_TYPE_FREE_TEXT            = 1;
    public static final int   NOTIFICATION_TYPE_USER_INFO_UPDATE     = 2;
    public static final int   NOTIFICATION_MATCH_REQUEST             = 3;
    public static final int   NOTIFICATION_PERMISSION_REQUEST        = 4;
    public static final int   NOTIFICATION_GROUP_INVITE              = 5;
    public static final int   NOTIFICATION_COMPANY_INVITE            = 6;
    public static final int   NOTIFICATION_COMPANY_GROUP             = 7;
    public static final int   NOTIFICATION_NEW_CONTACT_AVAILABLE     = 8;
    public static final int   NOTIFICATION_GROUP_JOINED              = 9;

    public static final int STATUS_NONE = -1;
    public static final int STATUS_INFO_ONLY = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_APPROVED = 2;
    public static final int STATUS_DECLINED = 3;

    @SerializedName("notTime") private long notTime;
    @SerializedName("elementid") private String elementId;
    @SerializedName("elementname") private String elementname;
    @SerializedName("groupid") private String groupId;
    @SerializedName("companyid") private String companyId;
    @SerializedName("group") private GroupData group;
    @SerializedName("company") private CompanyUserData company;
    @SerializedName("text") private String text;
    /**
     * An int code from "notType", compared against the NOTIFICATION_* values 1 to 9.
     */
    @SerializedName("notType") private int notType;
    @SerializedName("contact") private BaseUserData userData;
    @SerializedName("isRead") private boolean isRead;
    /**
     * Starts at STATUS_NONE (-1). Gson builds the object through the default constructor, so JSON
     * without "status" leaves it at -1.
     */
    @SerializedName("status") private int status = STATUS_NONE;
    public String date;
    /**
     * Has no JSON key of its own and stays false unless set.
     */
    public boolean isTitleItem = false;
    @SerializedName("link") private String link;

    public int getNotType() {
        return notType;
    }

    public int getStatus() {
        return status;
    }

    /**
     * True only for STATUS_PENDING (1). Approved, declined, info-only and none all give false.
     */
    public boolean isUnreadRequest() {
        return status == STATUS_PENDING;
    }

    public void setNotType(int notType) {
        this.notType = notType;
    }

    public BaseUserData getUserData() {
        return userData;
    }

    public void setUserData(BaseUserData userData) {
        this.userData = userData;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * There is no setter for this field; its value comes from the "notTime" JSON key.
     */
    public long getNotTime() {
        return notTime;
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public GroupData getGroup() {
        return group;
    }

    public void setGroup(GroupData group) {
        this.group = group;
    }

    public CompanyUserData getCompany() {
        return company;
    }

    public void setCompany(CompanyUserData company) {
        this.company = company;
    }

    @Override public String toString() {
        return "NotificationData{" +
            "notType=" + notType +
            ", userData=" + userData +
            ", text='" + text + '\'' +
            ", isRead=" + isRead +
            ", notTime=" + notTime +
            ", status=" + status +
            '}';
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
