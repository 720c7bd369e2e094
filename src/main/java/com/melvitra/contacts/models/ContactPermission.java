package com.melvitra.contacts.models;

/**
 * Enum for Corp ContactPermission definitions
 */
public enum ContactPermission {
    /**
     * No contact permission
     **/
    NONE,

    /**
     * Private contact permission
     **/
    PRIVATE,

    /**
     * Business contact permission
     **/
    BUSINESS,

    /**
     * All contact permission
     **/
    ALL
}
