/*
 * Maps each ProjectionType constant to a fixed array of column-name strings held in static fields.
 * getContactProjection returns the shared array itself, not a copy, so a caller that writes into
 * the result changes it for every later caller of the same type. Code that reads the resulting
 * columns by index depends on the exact order and length of these arrays.
 */
package com.melvitra.contacts.utils;

final class ContactProjectionUtil {

    /**
     * Holds the same four columns as PROJ_FULL_CONTACT in the same order, plus
     * in_default_directory at index 4, so index-based reads of the first four columns agree
     * between the two.
     */
    private static final String[] PROJ_FULL_CONTACT_COMPAT = new String[]{
            "_id", "lookup",
            "display_name", "photo_uri",
            "in_default_directory"
    };

    /**
     * PHONE, MAIL and WEBSITE projections list identical columns in identical order, so the same
     * index positions apply to all three.
     */
    private static final String[] PROJ_PHONE_MODEL = new String[]{
            "data3", "data1", "data2", "data_sync1", "data_sync2",
            "data_sync3"
    };

    /**
     * Holds 33 entries with repeats, for example data1 at indexes 0, 9, 10, 18 and 29 and
     * is_primary at 1, 11 and 27. Removing or reordering one entry shifts every later index.
     */
    private static final String[] PROJ_USER_PROFILE = new String[]{
            "data1", "is_primary", "data_sync1", "data_sync2",
            "data_sync3", "data3", "data2", "data4",
            "data2", "data1", "data1", "is_primary",
            "photo_uri", "data_sync1", "data_sync2", "data_sync3",
            "data7", "data10", "data1",
            "data6", "data5", "data9",
            "data8", "data4", "data_sync1",
            "data_sync2", "data_sync3", "is_primary",
            "data2", "data1", "data6", "mimetype",
            "account_type"
    };

    private static final String[] PROJ_MAIL_MODEL = new String[]{
            "data3", "data1", "data2", "data_sync1", "data_sync2",
            "data_sync3"
    };

    private static final String[] PROJ_RAW_CONTACT = new String[]{
            "_id", "account_type", "account_name",
            "contact_id", "sync1", "sync2", "sync3",
            "sync4"
    };

    private static final String[] PROJ_FULL_CONTACT = new String[]{
            "_id", "lookup", "display_name", "photo_uri"
    };

    private static final String[] PROJ_SYNC_DATA = new String[]{
            "account_type", "sync1", "sync2", "sync3"
    };

    private static final String[] PROJ_WEBSITE_MODEL = new String[]{
            "data3", "data1", "data2", "data_sync1", "data_sync2",
            "data_sync3"
    };

    private static final String[] PROJ_ORGANIZATION_MODEL = new String[]{
            "data3", "data1", "data6", "data2",
            "is_super_primary"
    };

    private static final String[] PROJ_DELETED_CONTACTS = new String[]{
            "contact_id",
            "contact_deleted_timestamp"
    };

    private static final String[] PROJ_UPDATED_CONTACTS = new String[]{
            "_id",
            "contact_last_updated_timestamp"
    };

    private static final String[] PROJ_ONLY_NAMES = new String[]{
            "display_name"
    };

    private static final String[] PROJ_NAME_MODEL = new String[]{
            "data2", "data3", "data4",
            "is_super_primary"
    };

    private static final String[] PROJ_BIRTHDAY_MODEL = new String[]{
            "data1", "is_super_primary"
    };

    /**
     * Thirteen columns: ten data columns, then the three data_sync columns at indexes 10 to 12.
     */
    private static final String[] PROJ_POSTAL_MODEL = new String[]{
            "data3", "data2", "data7",
            "data10", "data1", "data6",
            "data5", "data9", "data8",
            "data4", "data_sync1", "data_sync2", "data_sync3"
    };

    /**
     * Selects the array with a switch over the ProjectionType constants. Passing null throws
     * NullPointerException, because switching on a null enum does.
     */
    static String[] getContactProjection(final ProjectionType type) {
        final String[] projection;
        switch (type) {
            case FULL_CONTACT:
                projection = PROJ_FULL_CONTACT;
                break;
            case FULL_CONTACT_COMPAT:
                projection = PROJ_FULL_CONTACT_COMPAT;
                break;
            case RAW_CONTACT:
                projection = PROJ_RAW_CONTACT;
                break;
            case SYNC_DATA:
                projection = PROJ_SYNC_DATA;
                break;
            case DELETED_CONTACTS:
                projection = PROJ_DELETED_CONTACTS;
                break;
            case UPDATED_CONTACTS:
                projection = PROJ_UPDATED_CONTACTS;
                break;
            case POSTAL_MODEL:
                projection = PROJ_POSTAL_MODEL;
                break;
            case BIRTHDAY_MODEL:
                projection = PROJ_BIRTHDAY_MODEL;
                break;
            case NAME_MODEL:
                projection = PROJ_NAME_MODEL;
                break;
            case ONLY_NAMES:
                projection = PROJ_ONLY_NAMES;
                break;
            case ORGANIZATION_MODEL:
                projection = PROJ_ORGANIZATION_MODEL;
                break;
            case PHONE_MODEL:
                projection = PROJ_PHONE_MODEL;
                break;
            case MAIL_MODEL:
                projection = PROJ_MAIL_MODEL;
                break;
            case WEBSITE_MODEL:
                projection = PROJ_WEBSITE_MODEL;
                break;
            case USER_PROFILE:
                projection = PROJ_USER_PROFILE;
                break;
            // Each of the 15 constants has its own case. This branch is reached only for a
            // constant added to ProjectionType without a case here, and it then yields a new empty
            // array instead of failing.
            default:
                projection = new String[0];
                break;
        }
        return projection;
    }

    /**
     * Each constant selects one array in getContactProjection. Adding a constant needs a matching
     * case there, or callers get an empty array.
     */
    enum ProjectionType {
        ONLY_NAMES,
        NAME_MODEL,
        BIRTHDAY_MODEL,
        POSTAL_MODEL,
        MAIL_MODEL,
        PHONE_MODEL,
        WEBSITE_MODEL,
        UPDATED_CONTACTS,
        FULL_CONTACT,
        FULL_CONTACT_COMPAT,
        RAW_CONTACT,
        SYNC_DATA,
        DELETED_CONTACTS, USER_PROFILE, ORGANIZATION_MODEL
    }

}
