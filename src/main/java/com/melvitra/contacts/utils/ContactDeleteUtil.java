/*
 * Removes rows from the Android contacts provider: a whole raw contact by id, from either the
 * regular raw-contact table or the user profile, or only the data rows of one raw contact. Each
 * public method logs, builds a one-operation batch selected by an id argument and passes it to
 * delete, which reports only whether applyBatch threw. deleteValvotraRawContactByContactId first
 * queries the contact's raws through ContactQueryUtil and then reuses deleteRawContactById.
 */
package com.melvitra.contacts.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.melvitra.contacts.models.RawContactModel;

import java.util.ArrayList;
import java.util.List;

public final class ContactDeleteUtil {
    private static final String TAG = "ContactDeleteUtil";

    /**
     * The delete URI carries no caller-is-sync-adapter parameter, unlike the inserts in
     * ContactInsertUtil.
     */
    public static boolean deleteRawContactById(Context context, String rawId) {
        ContactsLogger.d(TAG, "[deleteRawContactById] rawId: " + rawId);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
         ops.add(ContentProviderOperation.newDelete(
                ContactsContract.RawContacts.CONTENT_URI)
                 .withSelection(ContactsContract.RawContacts._ID + "=?",
                         new String[]{rawId})
                 .build());
        return delete(context, ops);
    }

    /**
     * Deletes only the first raw contact of type "valvotra.us" (case-sensitive) linked to contactId.
     * Returns false when there is none.
     */
    public static boolean deleteValvotraRawContactByContactId(Context context, String contactId) {
        ContactsLogger.d(TAG, "[deleteValvotraRawContactByContactId] contactId: " + contactId);
        List<RawContactModel> rawContacts = ContactQueryUtil.getFullRawContactByContactId(context, contactId);
        RawContactModel rawContactModel;
        for(int i = 0; i<rawContacts.size(); i++) {
            rawContactModel = rawContacts.get(i);
            if ("valvotra.us".equals(rawContactModel.getType())) {
                return deleteRawContactById(context, rawContactModel.getId());
            }
        }
        return false;
    }

    /**
     * Keeps the raw contact row and removes only its data rows; ContactInsertUtil calls this
     * before it writes a fresh set of data rows under the same raw id.
     */
    public static boolean deleteAllDataByRawId(Context context, String rawId) {
        ContactsLogger.d(TAG, "[deleteAllDataByRawId] rawId: " + rawId);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newDelete(
                ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=?",
                        new String[]{rawId})
                .build());
        return delete(context, ops);
    }

    /**
     * Targets the profile's raw-contact table, where the ids returned by
     * ContactQueryUtil.getUserProfilesRawContacts belong.
     */
    public static boolean deleteRawContactByIdFromProfile(Context context, String rawId) {
        ContactsLogger.d(TAG, "[deleteRawContactByIdFromProfile] rawId: " + rawId);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newDelete(
                ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI)
                .withSelection(ContactsContract.RawContacts._ID + "=?",
                        new String[]{rawId})
                .build());
        return delete(context, ops);
    }

    /**
     * success turns true only after applyBatch returns, so true means that nothing threw, not that
     * a row matched: a rawId with no matching row still gives true. Any exception is printed and
     * gives false.
     */
    private static boolean delete(Context context, ArrayList<ContentProviderOperation> ops) {
        boolean success = false;
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
}
