package me.valvotra.swyncme.sync;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import me.valvotra.swyncme.Answer;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.datahandler.CompanyUserDataHandler;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.GroupDataHandler;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;
import me.valvotra.swyncme.utils.SyncConstants;
import stubhost.Host;

/**
 * What the tests read from and do to the phone: its address book as the Contacts app shows it
 * and a tap on the app's row there, a contact typed in there, another user's grant through the
 * app's own route, and a sync run to its end.
 */
public final class Phone {

    private Phone() {
    }

    /**
     * What the person allowed on the permission screen: the contacts, accounts and sync settings.
     */
    static void grantPermissions() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_SYNC_SETTINGS, Manifest.permission.WRITE_SYNC_SETTINGS);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** The live raw contact of the Valvotra account that holds this user, or null. */
    public static String valvotraRawId(long userId) {
        Cursor c = resolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.ACCOUNT_NAME + " = ? AND "
                        + RawContacts.SYNC1 + " = ? AND " + RawContacts.DELETED + " = 0",
                new String[]{SyncConstants.ACCOUNT_TYPE, SyncConstants.ACCOUNT, String.valueOf(userId)}, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** The app's own row of a raw contact, as the Contacts app lists it. */
    public static long row(String rawId, String mimetype) {
        Cursor c = resolver().query(Data.CONTENT_URI, new String[]{Data._ID},
                Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?", new String[]{rawId, mimetype}, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /** A tap on the row: ACTION_VIEW on its data URI, typed by the provider, as Android sends it. */
    public static Intent tap(long row) {
        Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, row);
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, resolver().getType(uri));
    }

    /** How many live raw contacts the Valvotra account holds. */
    static int valvotraRawCount() {
        Cursor c = resolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.DELETED + " = 0",
                new String[]{SyncConstants.ACCOUNT_TYPE}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** The data1 values of a raw contact's rows of one mimetype, e.g. its mail addresses. */
    static List<String> values(String rawId, String mimetype) {
        return column(rawId, mimetype, Data.DATA1);
    }

    static List<String> column(String rawId, String mimetype, String column) {
        List<String> values = new ArrayList<>();
        Cursor c = resolver().query(Data.CONTENT_URI, new String[]{column},
                Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{rawId, mimetype}, null);
        try {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return values;
    }

    /** A raw contact's column, e.g. its contact id or a sync column. */
    static String raw(String rawId, String column) {
        Cursor c = resolver().query(RawContacts.CONTENT_URI, new String[]{column},
                RawContacts._ID + " = ?", new String[]{rawId}, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Types a new contact into the phone's own account, as the Contacts app saves one; with a null
     * account type into no account, as many phones keep their contacts.
     */
    static void addContact(String accountType, String given, String family, String number) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, accountType == null ? null : "Phone")
                .withValue(RawContacts.ACCOUNT_TYPE, accountType).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, given)
                .withValue(StructuredName.FAMILY_NAME, family).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        resolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** What {@code from} lets {@code to} see (0..3), set by {@code from} through POST permission. */
    public static void grant(long from, long to, int level) throws Exception {
        Answer answer = new Answer();
        Valvotra.api().setPermission(from, Host.server().token(from), to, level > 0 ? 1 : 0, level, answer);
        Object result = answer.await();
        if (!"ok".equals(result)) {
            throw new AssertionError("grant failed: " + result);
        }
    }

    /** The backend ends the session (its token is gone), through POST logout: every route then answers 20. */
    static void endSession(long userId) throws Exception {
        Answer ended = new Answer();
        Valvotra.api().logout(userId, Valvotra.get().userAuthentication().userData().getAuthToken(), ended);
        ended.await();
    }

    /**
     * Starts a sync the way the app does and lets the phone run until the sync service has
     * finished and the backend has taken the confirmation of what it sent (its change log is
     * empty).
     */
    static void sync(int type, final long userId) throws Exception {
        final AtomicInteger finished = new AtomicInteger();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.incrementAndGet();
            }
        };
        RuntimeEnvironment.getApplication().registerReceiver(receiver, new IntentFilter("sync.broadcast.finished"));
        try {
            Valvotra.get().startSync(type);
            Host.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return finished.get() > 0 && Host.server().user(userId).changes.isEmpty();
                }
            });
        } finally {
            RuntimeEnvironment.getApplication().unregisterReceiver(receiver);
        }
    }

    /** The groups the app keeps on the phone, as its screens read them. */
    static List<GroupData> cachedGroups() {
        Cache<GroupData> cache = new Cache<>();
        new GroupDataHandler(RuntimeEnvironment.getApplication(), cache).groups();
        return cache.list;
    }

    /** The companies the app keeps on the phone. */
    static List<CompanyUserData> cachedCompanies() {
        Cache<CompanyUserData> cache = new Cache<>();
        new CompanyUserDataHandler(RuntimeEnvironment.getApplication(), cache).companies();
        return cache.list;
    }

    /** Stores companies as if an earlier sync had left them. */
    static void keepCompanies(List<CompanyUserData> companies) {
        new CompanyUserDataHandler(RuntimeEnvironment.getApplication(), new Cache<CompanyUserData>()).save(companies);
    }

    /** The handlers answer these reads before returning. */
    private static final class Cache<T> implements DataHandlerCallback<T> {
        List<T> list;

        @Override
        public void onDataListHandlerComplete(List<T> data, HandlerResponseCode code) {
            list = data;
        }

        @Override
        public void onDataHandlerComplete(T data, HandlerResponseCode code) {
        }

        @Override
        public void onDataStatusHandlerComplete(boolean status, HandlerResponseCode code) {
        }

        @Override
        public void onDataHandlerError(HandlerResponseCode code) {
        }
    }
}
