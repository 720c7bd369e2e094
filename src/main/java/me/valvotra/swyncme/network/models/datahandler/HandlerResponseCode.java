/*
 * Lists the operation codes that the data handlers pass back through their callbacks, so one
 * callback can tell which request a result or error belongs to.
 */
package me.valvotra.swyncme.network.models.datahandler;

/**
 * Response codes that the DataHandler can return to any of the callbacks.
 */

public enum HandlerResponseCode {
    FULL_SYNC, UPDATE_SYNC,
    DELETE, DELETE_CACHE,
    CREATE, UPDATE,
    CHANGE_ADMIN,
    UPLOAD_AVATAR,
    DELETE_MEMBER, LEAVE_GROUP, ADD_MEMBER, UPDATE_MEMBER,
    CHANGE_PERMISSION,
    GROUPS, GROUP,
    COMPANIES, ADD_COMPANY, SAVE_COMPANIES, UPDATE_COMPANIES,
    UPDATE_COMPANY, DELETE_COMPANY,
    ALLOW_COMPANY_CONNECTION,
    GET_COMPANY, GET_COMPANY_SERVER,
    ADD_COMPANY_TO_GROUP,
    DELETE_COMPANY_FROM_GROUP,
    VERIFY_COMPANY_VALVOTRA_EMAIL,
    NOTIFICATIONS, NOTIFICATION_BY_ID, NOTIFICATIONS_FROM_SERVER,
    /**
     * Sent instead of NOTIFICATIONS_FROM_SERVER when the server request fails with error code 20.
     */
    NOTIFICATION_INVALID_CREDENTIALS
}
