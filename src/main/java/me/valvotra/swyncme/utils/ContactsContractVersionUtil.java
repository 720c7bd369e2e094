package me.valvotra.swyncme.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores version of {@link android.provider.ContactsContract} when it was synced last time and can compare true state.
 */

public class ContactsContractVersionUtil {
    private static final String CONTACTS_VERSION_KEY = "contacts_version_key";
    private static final String TAG = "ContactsVersionUtil";

    /**
     * Compares version field of rows in {@link android.provider.ContactsContract} table against stored {@link android.content.SharedPreferences}
     * @return true if there are changed records in contact book
     */
    public static boolean checkVersion(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        @SuppressWarnings("unchecked")
        Set<String> oldValue = sharedPreferences.getStringSet(CONTACTS_VERSION_KEY, null);
        // Only the set of distinct version values is compared, not versions per contact.
        String[] projection = new String[]{ContactsContract.RawContacts.VERSION};
        Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                projection, null, null, null);
        Set<String> newValue = new HashSet<>();
        while (cursor.moveToNext()) {
            newValue.add(cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.VERSION)));
        }
        Log.v(TAG, "[checkVersion] old versions: " + oldValue + "\n actual versions: " + newValue);
        // Equal sets mean no change, and nothing is written.
        if (oldValue != null && oldValue.equals(newValue)) {
            cursor.close();
            return false;
        }
        // The new set is saved asynchronously with apply, and the next call compares against it.
        sharedPreferences.edit().putStringSet(CONTACTS_VERSION_KEY, newValue).apply();
        cursor.close();
        return true;
    }
}
