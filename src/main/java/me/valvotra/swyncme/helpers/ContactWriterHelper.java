package me.valvotra.swyncme.helpers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.models.RawContactModel;
import com.melvitra.contacts.utils.BucketSizeUtil;
import com.melvitra.contacts.utils.ContactInsertUtil;
import com.melvitra.contacts.utils.ContactQueryUtil;
import com.melvitra.contacts.utils.ContactsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.DeviceContactData;
import me.valvotra.swyncme.services.Sync;
import me.valvotra.swyncme.utils.SyncConstants;

/**
 * Helper for contact write operations.
 */
public class ContactWriterHelper {
    private static final String TAG = "ContactWriterHelper";

    /**
     * starting the creation of new contacts android <-> svync 
     *  
     * @param context app context
     * @param users users to create
     * @return new user data with ids
     */
    public static List<DeviceContactData> saveContacts(final Context context, final List<BaseUserData> users) {

        // Null input yields an empty, mutable list instead of null, so callers can iterate without
        // a check.
        if (users == null) {
            return new ArrayList<>();
        }

        // measuring the time
        final ContactsLogger.TimingLogger timings = new ContactsLogger.TimingLogger(TAG, "saveContacts");

        // create new users and put it in the users list to sync them to the backend
        final List<BaseUserData> newCreatedUsersWithIds = new ArrayList<>();

        for (final BaseUserData user : users) {
            Log.v(TAG, "[saveContacts] " + user);
            // A local id counts as present only when it is non-null, non-empty, and neither "0"
            // nor "null" in any case. For example, "NULL" or "0" marks the user as not yet on the
            // device.
            final boolean isNew = (user.getLocalid() != null && !user.getLocalid().isEmpty()
                    && !user.getLocalid().equalsIgnoreCase("0") && !user.getLocalid().toLowerCase(Locale.getDefault())
                    .equalsIgnoreCase("null"));

            // Users without a usable local id are set to "0" before the write and remembered, so
            // their device data can be read back and returned.
            if (!isNew) {
                // user is new and doesnt have any id , lets add a 0
                user.setLocalid("0");
                newCreatedUsersWithIds.add(user);
            }

            // Every user is written, new or not; the local id is passed as the lookup key that
            // resolves the target contact.
            updateContact(context, user.getLocalid(), user);
        }

        Log.v(TAG, "[saveContacts] newCreatedUsersWithIds " + newCreatedUsersWithIds);
        timings.addSplit("save Contacts");

        // upload the new ids to the backend
        // get local contacts for the new created users
        final List<DeviceContactData> uploadNewCreatedUsersWithId = new ArrayList<>();
        for (final BaseUserData user : newCreatedUsersWithIds) {

            // The read-back goes by item id rather than by the "0" local id set above.
            final ContactModel localContact = ContactQueryUtil.getContactByValvotraId(context, user.getItemID());
            if (localContact == null) {
                continue;
            }
            final DeviceContactData data = ContactConverter.convertLocal2APIModel(localContact, context);
            uploadNewCreatedUsersWithId.add(data);
        }
        timings.addSplit("uploadnewCreated Contacts");
        Log.v(TAG, "[saveContacts] uploadNewCreatedUsersWithId " + uploadNewCreatedUsersWithId);
        // finishing the measurement
        timings.dumpToLog();

        // Only users that lacked a local id appear in the result; users that already had one are
        // written but not returned.
        return uploadNewCreatedUsersWithId;
    }

    /**
     * creating user parallel on android
     *
     * @param _context app context
     * @param users user of backend to create on android
     * @return same user with ids
     */
    public static List<DeviceContactData> saveContactsParallel(final Context _context, final List<BaseUserData> users) {

        if (users == null) {
            return new ArrayList<>();
        }

        Log.v(TAG, "[saveContactsParallel] users " + users);
        // measuring the time
        final ContactsLogger.TimingLogger timings = new ContactsLogger.TimingLogger(TAG, "saveContactsParallel");

        // create new users and put it in the users list to sync them to the backend
        final CopyOnWriteArrayList<BaseUserData> newCreatedUsersWithIds = new CopyOnWriteArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        for (final BaseUserData user : users) {
            Log.v(TAG, "[saveContactsParallel] " + user);
            // One thread per user with no bound: a list of n users starts n threads at once.
            final Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    final boolean isNew = (user.getLocalid() != null && !user.getLocalid().isEmpty()
                            && !user.getLocalid().equalsIgnoreCase("0") && !user.getLocalid().toLowerCase(Locale
                            .getDefault()).equalsIgnoreCase("null"));

                    if (!isNew) {
                        // user is new and doesnt have any id , lets add a 0
                        user.setLocalid("0");
                        newCreatedUsersWithIds.add(user);
                    }

                    ContactWriterHelper.updateContact(_context, user.getLocalid(), user);
                }
            });
            t.start();
            threads.add(t);
        }

        // waiting until all threads are done: all writes are joined before the read-back starts
        BucketSizeUtil.joinAll(threads);

        Log.v(TAG, "[saveContactsParallel] newCreatedUsersWithIds " + newCreatedUsersWithIds);
        timings.addSplit("save Contacts");

        // upload the new ids to the backend
        // get local contacts for the new created users
        final CopyOnWriteArrayList<DeviceContactData> uploadNewCreatedUsersWithId = new CopyOnWriteArrayList<>();

        final List<Thread> threads2 = new ArrayList<>();
        // This progress broadcast fires between the write phase and the read-back phase.
        final Intent intent = new Intent (Sync.ACTION_PROGRESS_2);
        _context.sendBroadcast(intent);
        // Iterates a snapshot of the copy-on-write list; every thread that adds to it has been
        // joined above.
        for (final BaseUserData user : newCreatedUsersWithIds) {
            final Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    final ContactModel localContact = ContactQueryUtil.getContactByValvotraId(_context, user.getItemID());
                    final DeviceContactData data = ContactConverter.convertLocal2APIModel(localContact, _context);
                    if (data != null) {
                        uploadNewCreatedUsersWithId.add(data);
                    }
                }
            });
            t.start();
            threads2.add(t);

        }
        // waiting until all threads are done
        BucketSizeUtil.joinAll(threads2);

        timings.addSplit("uploadNewCreated Contacts");
        Log.v(TAG, "[saveContactsParallel] uploadNewCreatedUsersWithId " + uploadNewCreatedUsersWithId);
        // finishing the measurement
        timings.dumpToLog();

        return uploadNewCreatedUsersWithId;
    }

    /**
     * Converts the user to a raw contact and inserts it under the contact id resolved from the
     * lookup key, with the fixed strings shown and SyncConstants.MIMETYPE. Returns that contact
     * id, which both callers ignore.
     */
    private static String updateContact(final Context context, final String itemId, final BaseUserData data) {
        Log.d(TAG, "[updateContact] " + data + ", " + itemId);
        final RawContactModel model = ContactConverter.convertBaseUser2LocalRawContact(data, context);
        final String contactId = ContactQueryUtil.convertLookUpKeyToContactId(context, itemId);
        ContactInsertUtil.insertRawContactByContactId(context, model, contactId, "Valvotra",
                "valvotra.us", SyncConstants.MIMETYPE);
        Log.d(TAG, "[updateContact] " + data + ", " + itemId + ", contactId " + contactId);

        return contactId;
    }
}
