package me.valvotra.swyncme.utils;

/**
 * Constants for Account Synchronization
 */

public final class SyncConstants {

    /**
     * Only constants; no instances.
     */
    private SyncConstants(){}

    /**
     * Synchronization for the last time activity was opened
     */
    public static final String LAST_TIME_OPENED = "last_time_opened";

    /**
     * Must differ from LAST_TIME_OPENED so the two values never overwrite each other.
     */
    public static final String SND_LAST_TIME_OPENED = "snd_last_time_opened";

    /**
     * Main account to store the value in synchronization adapter
     */
    public static final String ACCOUNT = "Valvotra";

    /**
     * Main account type to store value in synchronization adapter
     */
    public static final String ACCOUNT_TYPE = "valvotra.us";

    /**
     * Mimetype for the row
     */
    public static String MIMETYPE = "vnd.android.cursor.item/me.valvotra.swyncme";

    /**
     * Prefix for the contact text entry
     */
    public static final String PREFIX_CONTACT_INFO_ENTRY = "Valvotra ";

    /**
     * Full sync
     */
    public static final int FULL_SYNC = 0;

    /**
     * Delta sync
     */
    public static final int DELTA_SYNC = 1;

    /**
     * Update sync
     */
    public static final int UPDATE_SYNC = 2;

    // EVENT NAMES
    public static final String ANALYTICS_CATEGORY_ACTION = "Action";

}
