/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts, Android's
 * ContactsProvider2). Robolectric has no contacts provider, and the app and
 * com.melvitra.contacts.utils read and write the address book through it all the time. This one
 * keeps raw contacts, data rows, aggregate contacts, deleted contacts and the profile in an SQLite
 * database and serves the URIs, columns, selections and batch operations that code uses, with the
 * provider behaviour it relies on: a raw contact joins or creates an aggregate contact, version and
 * dirty move on every change, a delete without caller_is_syncadapter only marks an account's raw
 * contact deleted, a vanished aggregate is recorded in deleted_contacts, and the raw contacts of a
 * removed account go.
 */
package stubhost;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.DeletedContacts;
import android.provider.ContactsContract.Profile;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One SQLite database holds everything; the profile lives in the same tables, told apart by
 * is_profile, so a profile raw contact id never answers through RawContacts.CONTENT_URI or
 * Data.CONTENT_URI (the phone keeps it in a separate database). Queries run against three views
 * (raw contacts, data joined with raw contact and contact, contacts); a projected column a view
 * lacks answers null instead of failing, so every projection of ContactProjectionUtil works.
 * Nothing in the app writes a contact photo, so the photo columns of a contact stay null.
 */
public class ContactsProviderStandIn extends ContentProvider {

    private static final String TAG = "ContactsProviderStandIn";

    private static final String DB_NAME = "contacts-standin.db";

    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACTS_ID = 2;
    private static final int DATA = 3;
    private static final int DATA_ID = 4;
    private static final int PHONES = 5;
    private static final int EMAILS = 6;
    private static final int POSTALS = 7;
    private static final int CONTACTS = 8;
    private static final int CONTACTS_ID = 9;
    private static final int DELETED_CONTACTS = 10;
    private static final int PROFILE = 11;
    private static final int PROFILE_DATA = 12;
    private static final int PROFILE_RAW_CONTACTS = 13;
    private static final int PROFILE_RAW_CONTACTS_ID = 14;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "data/postals", POSTALS);
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(a, "deleted_contacts", DELETED_CONTACTS);
        MATCHER.addURI(a, "profile", PROFILE);
        MATCHER.addURI(a, "profile/data", PROFILE_DATA);
        MATCHER.addURI(a, "profile/raw_contacts", PROFILE_RAW_CONTACTS);
        MATCHER.addURI(a, "profile/raw_contacts/#", PROFILE_RAW_CONTACTS_ID);
    }

    /** Raw contact columns a caller may write; the rest the provider keeps itself. */
    private static final Set<String> RAW_WRITABLE = new HashSet<>(Arrays.asList(
            RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE, RawContacts.SOURCE_ID,
            RawContacts.AGGREGATION_MODE, RawContacts.STARRED,
            RawContacts.SYNC1, RawContacts.SYNC2, RawContacts.SYNC3, RawContacts.SYNC4));

    /** Data columns a caller may write. */
    private static final Set<String> DATA_WRITABLE = new HashSet<>(Arrays.asList(
            Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.IS_PRIMARY, Data.IS_SUPER_PRIMARY,
            Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7,
            Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA11, Data.DATA12, Data.DATA13,
            Data.DATA14, Data.DATA15, Data.SYNC1, Data.SYNC2, Data.SYNC3, Data.SYNC4));

    private static final String RAW_VIEW = "SELECT _id, contact_id, account_name, account_type,"
            + " sourceid, version, dirty, deleted, aggregation_mode, starred, display_name,"
            + " display_name AS display_name_primary, display_name_source,"
            + " sync1, sync2, sync3, sync4, is_profile FROM raw_contacts";

    private static final String CONTACTS_VIEW = "SELECT _id, lookup, display_name,"
            + " display_name AS display_name_primary, name_raw_contact_id, starred,"
            + " has_phone_number, in_default_directory, photo_id, photo_uri, photo_thumb_uri,"
            + " contact_last_updated_timestamp, is_profile FROM contacts";

    private static final String DATA_VIEW = "SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
            + " d.mimetype AS mimetype, d.is_primary AS is_primary,"
            + " d.is_super_primary AS is_super_primary, d.data_version AS data_version,"
            + " d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, d.data4 AS data4,"
            + " d.data5 AS data5, d.data6 AS data6, d.data7 AS data7, d.data8 AS data8,"
            + " d.data9 AS data9, d.data10 AS data10, d.data11 AS data11, d.data12 AS data12,"
            + " d.data13 AS data13, d.data14 AS data14, d.data15 AS data15,"
            + " d.data_sync1 AS data_sync1, d.data_sync2 AS data_sync2,"
            + " d.data_sync3 AS data_sync3, d.data_sync4 AS data_sync4,"
            + " r.contact_id AS contact_id, r.account_name AS account_name,"
            + " r.account_type AS account_type, r.sourceid AS sourceid, r.version AS version,"
            + " r.dirty AS dirty, r.deleted AS deleted, r.sync1 AS sync1, r.sync2 AS sync2,"
            + " r.sync3 AS sync3, r.sync4 AS sync4, r.is_profile AS is_profile,"
            + " c.lookup AS lookup, c.display_name AS display_name,"
            + " c.display_name AS display_name_primary, c.starred AS starred,"
            + " c.has_phone_number AS has_phone_number,"
            + " c.in_default_directory AS in_default_directory, c.photo_id AS photo_id,"
            + " c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri,"
            + " c.contact_last_updated_timestamp AS contact_last_updated_timestamp"
            + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
            + " LEFT JOIN contacts c ON r.contact_id = c._id";

    private static final String DELETED_VIEW = "SELECT contact_id, contact_deleted_timestamp"
            + " FROM deleted_contacts";

    /** Display name sources, as ContactsContract.DisplayNameSources ranks them. */
    private static final String[] NAME_SOURCE_MIMETYPES = {
            StructuredName.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE,
            Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE};
    private static final int[] NAME_SOURCES = {
            ContactsContract.DisplayNameSources.STRUCTURED_NAME,
            ContactsContract.DisplayNameSources.ORGANIZATION,
            ContactsContract.DisplayNameSources.PHONE,
            ContactsContract.DisplayNameSources.EMAIL};

    private SQLiteOpenHelper helper;

    /** Column names of each view, read once from the database. */
    private final Map<String, List<String>> viewColumns = new ConcurrentHashMap<>();

    /**
     * What the current write (one call or one batch) touched, per thread: the loaders and the
     * contact writer of the app work from several threads at once. Aggregation and the version
     * and dirty bookkeeping run once, when the outermost write ends, as the phone does it at the
     * end of its transaction, so a raw contact inserted with its data rows in one batch is
     * aggregated under its name.
     */
    private final ThreadLocal<Pending> pending = new ThreadLocal<>();

    private static final class Pending {
        final Set<Long> changedRaws = new LinkedHashSet<>();
        final Set<Long> dirtyRaws = new HashSet<>();
        final Set<Long> contacts = new LinkedHashSet<>();
    }

    /**
     * Registers a fresh provider for com.android.contacts with Robolectric: the database of an
     * earlier registration in this process is dropped first. Call it from the start and from each
     * test (Robolectric gives every test a new application, so the provider goes with it).
     */
    public static ContactsProviderStandIn register() {
        RuntimeEnvironment.getApplication().deleteDatabase(DB_NAME);
        return Robolectric.setupContentProvider(ContactsProviderStandIn.class,
                ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER, account_name TEXT, account_type TEXT, sourceid TEXT,"
                        + " version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0,"
                        + " deleted INTEGER NOT NULL DEFAULT 0,"
                        + " aggregation_mode INTEGER NOT NULL DEFAULT 0,"
                        + " starred INTEGER NOT NULL DEFAULT 0, display_name TEXT,"
                        + " display_name_source INTEGER NOT NULL DEFAULT 0,"
                        + " sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT,"
                        + " is_profile INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                        + " is_primary INTEGER NOT NULL DEFAULT 0,"
                        + " is_super_primary INTEGER NOT NULL DEFAULT 0,"
                        + " data_version INTEGER NOT NULL DEFAULT 0,"
                        + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT,"
                        + " data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT,"
                        + " data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB,"
                        + " data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT)");
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " lookup TEXT NOT NULL, display_name TEXT, name_raw_contact_id INTEGER,"
                        + " starred INTEGER NOT NULL DEFAULT 0,"
                        + " has_phone_number INTEGER NOT NULL DEFAULT 0,"
                        + " in_default_directory INTEGER NOT NULL DEFAULT 1,"
                        + " photo_id INTEGER, photo_uri TEXT, photo_thumb_uri TEXT,"
                        + " contact_last_updated_timestamp INTEGER,"
                        + " is_profile INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE deleted_contacts (contact_id INTEGER PRIMARY KEY,"
                        + " contact_deleted_timestamp INTEGER NOT NULL)");
                db.execSQL("CREATE INDEX data_raw ON data (raw_contact_id)");
                db.execSQL("CREATE INDEX raw_contact ON raw_contacts (contact_id)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The phone drops the raw contacts of an account that is removed (the app's logout
        // relies on it); false: no call for the accounts that already exist.
        AccountManager.get(getContext()).addOnAccountsUpdatedListener(
                new OnAccountsUpdateListener() {
                    @Override
                    public void onAccountsUpdated(Account[] accounts) {
                        removeRawContactsOfMissingAccounts(accounts);
                    }
                }, null, false);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
            case PROFILE_RAW_CONTACTS:
                return RawContacts.CONTENT_TYPE;
            case RAW_CONTACTS_ID:
            case PROFILE_RAW_CONTACTS_ID:
                return RawContacts.CONTENT_ITEM_TYPE;
            case CONTACTS:
                return Contacts.CONTENT_TYPE;
            case CONTACTS_ID:
            case PROFILE:
                return Contacts.CONTENT_ITEM_TYPE;
            case DATA_ID: {
                // As on the phone, a data row's type is its mimetype: that is how an ACTION_VIEW
                // on the app's own row reaches the app's activity.
                Cursor c = helper.getReadableDatabase().rawQuery(
                        "SELECT mimetype FROM data WHERE _id = ?",
                        new String[]{uri.getLastPathSegment()});
                try {
                    return c.moveToFirst() ? c.getString(0) : null;
                } finally {
                    c.close();
                }
            }
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        String view = viewAndFilter(uri, args, where);
        String order = sortOrder;
        if (TextUtils.isEmpty(order)) {
            order = DELETED_VIEW.equals(view) ? DeletedContacts.CONTACT_DELETED_TIMESTAMP : "_id";
        }
        String sql = "SELECT " + columns(view, projection) + " FROM (" + view + ") WHERE "
                + where + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")")
                + " ORDER BY " + order;
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean outer = beginWrite();
        boolean ok = false;
        try {
            Uri result = doInsert(uri, values);
            ok = true;
            return result;
        } finally {
            endWrite(outer, ok);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        boolean outer = beginWrite();
        boolean ok = false;
        try {
            int count = doUpdate(uri, values, selection, selectionArgs);
            ok = true;
            return count;
        } finally {
            endWrite(outer, ok);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        boolean outer = beginWrite();
        boolean ok = false;
        try {
            int count = doDelete(uri, selection, selectionArgs);
            ok = true;
            return count;
        } finally {
            endWrite(outer, ok);
        }
    }

    /**
     * One transaction for the whole batch, as on the phone: back references resolve against the
     * results of the earlier operations, and a failing operation leaves nothing of the batch.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        boolean outer = beginWrite();
        boolean ok = false;
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            ok = true;
            return results;
        } finally {
            endWrite(outer, ok);
        }
    }

    private Uri doInsert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean sync = isSyncAdapter(uri);
        int match = MATCHER.match(uri);
        if (match == RAW_CONTACTS || match == PROFILE_RAW_CONTACTS) {
            ContentValues v = checked(values, RAW_WRITABLE);
            v.put("is_profile", match == PROFILE_RAW_CONTACTS ? 1 : 0);
            v.put("dirty", sync ? 0 : 1);
            long id = db.insertOrThrow("raw_contacts", null, v);
            changed(id, false);
            Log.v(TAG, "[insert] raw contact " + id + " " + v);
            return ContentUris.withAppendedId(match == PROFILE_RAW_CONTACTS
                    ? Profile.CONTENT_RAW_CONTACTS_URI : RawContacts.CONTENT_URI, id);
        }
        if (match == DATA) {
            ContentValues v = checked(values, DATA_WRITABLE);
            Long rawId = v.getAsLong(Data.RAW_CONTACT_ID);
            if (rawId == null || v.getAsString(Data.MIMETYPE) == null) {
                throw new IllegalArgumentException("raw_contact_id and mimetype are required");
            }
            if (longOf(db, "SELECT COUNT(*) FROM raw_contacts WHERE _id = ?",
                    String.valueOf(rawId)) == 0) {
                throw new IllegalArgumentException("no raw contact " + rawId);
            }
            if (StructuredName.CONTENT_ITEM_TYPE.equals(v.getAsString(Data.MIMETYPE))) {
                completeName(v);
            }
            // Data of a profile raw contact goes to the profile, whichever URI brought it.
            long id = db.insertOrThrow("data", null, v);
            changed(rawId, !sync);
            return ContentUris.withAppendedId(Data.CONTENT_URI, id);
        }
        throw new UnsupportedOperationException("insert " + uri);
    }

    private int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean sync = isSyncAdapter(uri);
        int match = MATCHER.match(uri);
        boolean raw = match == RAW_CONTACTS || match == RAW_CONTACTS_ID
                || match == PROFILE_RAW_CONTACTS || match == PROFILE_RAW_CONTACTS_ID;
        boolean data = match == DATA || match == DATA_ID || match == PHONES || match == EMAILS
                || match == POSTALS;
        if (!raw && !data) {
            throw new UnsupportedOperationException("update " + uri);
        }
        ContentValues v = checked(values, raw ? RAW_WRITABLE : DATA_WRITABLE);
        List<Long> ids = matchingIds(uri, selection, selectionArgs);
        for (long id : ids) {
            String[] idArg = {String.valueOf(id)};
            db.update(raw ? "raw_contacts" : "data", v, "_id = ?", idArg);
            long rawId = raw ? id : longOf(db, "SELECT raw_contact_id FROM data WHERE _id = ?", idArg);
            changed(rawId, !sync);
        }
        return ids.size();
    }

    private int doDelete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean sync = isSyncAdapter(uri);
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID:
            case PROFILE_RAW_CONTACTS:
            case PROFILE_RAW_CONTACTS_ID: {
                List<Long> ids = matchingIds(uri, selection, selectionArgs);
                for (long id : ids) {
                    deleteRawContact(db, id, sync);
                }
                return ids.size();
            }
            case CONTACTS:
            case CONTACTS_ID: {
                // Deleting a contact deletes its raw contacts, each by the rule above.
                int count = 0;
                for (long contactId : matchingIds(uri, selection, selectionArgs)) {
                    for (long rawId : idsOf(db, "SELECT _id FROM raw_contacts WHERE contact_id = ?",
                            String.valueOf(contactId))) {
                        deleteRawContact(db, rawId, sync);
                    }
                    count++;
                }
                return count;
            }
            case DATA:
            case DATA_ID:
            case PHONES:
            case EMAILS:
            case POSTALS: {
                List<Long> ids = matchingIds(uri, selection, selectionArgs);
                for (long id : ids) {
                    long rawId = longOf(db, "SELECT raw_contact_id FROM data WHERE _id = ?",
                            String.valueOf(id));
                    db.delete("data", "_id = ?", new String[]{String.valueOf(id)});
                    changed(rawId, !sync);
                }
                return ids.size();
            }
            default:
                throw new UnsupportedOperationException("delete " + uri);
        }
    }

    /**
     * As on the phone: a sync adapter's delete, or the delete of a raw contact without account,
     * removes the raw contact with its data; anyone else's only marks it deleted and dirty and
     * takes it out of its aggregate, for the account's sync adapter to finish.
     */
    private void deleteRawContact(SQLiteDatabase db, long rawId, boolean sync) {
        String[] id = {String.valueOf(rawId)};
        Cursor c = db.rawQuery("SELECT contact_id, account_name, account_type FROM raw_contacts"
                + " WHERE _id = ?", id);
        try {
            if (!c.moveToFirst()) {
                return;
            }
            if (!c.isNull(0)) {
                pending.get().contacts.add(c.getLong(0));
            }
            if (sync || (c.isNull(1) && c.isNull(2))) {
                db.delete("data", "raw_contact_id = ?", id);
                db.delete("raw_contacts", "_id = ?", id);
                Log.v(TAG, "[delete] raw contact " + rawId);
            } else {
                ContentValues v = new ContentValues();
                v.put(RawContacts.DELETED, 1);
                v.putNull(RawContacts.CONTACT_ID);
                v.put(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED);
                db.update("raw_contacts", v, "_id = ?", id);
                changed(rawId, true);
                Log.v(TAG, "[delete] raw contact " + rawId + " marked deleted");
            }
        } finally {
            c.close();
        }
    }

    /**
     * Removes, as a sync adapter would, the raw contacts whose account is no longer among the
     * given accounts; raw contacts without account stay.
     */
    private void removeRawContactsOfMissingAccounts(Account[] accounts) {
        boolean outer = beginWrite();
        boolean ok = false;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            Set<Account> present = new HashSet<>(Arrays.asList(accounts));
            Cursor c = db.rawQuery("SELECT _id, account_name, account_type FROM raw_contacts"
                    + " WHERE account_type IS NOT NULL", null);
            List<Long> gone = new ArrayList<>();
            try {
                while (c.moveToNext()) {
                    if (c.isNull(1)
                            || !present.contains(new Account(c.getString(1), c.getString(2)))) {
                        gone.add(c.getLong(0));
                    }
                }
            } finally {
                c.close();
            }
            for (long rawId : gone) {
                deleteRawContact(db, rawId, true);
            }
            Log.v(TAG, "[onAccountsUpdated] removed raw contacts " + gone);
            ok = true;
        } finally {
            endWrite(outer, ok);
        }
    }

    private boolean beginWrite() {
        if (pending.get() != null) {
            return false;
        }
        helper.getWritableDatabase().beginTransaction();
        pending.set(new Pending());
        return true;
    }

    private void endWrite(boolean outer, boolean ok) {
        if (!outer) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            if (ok) {
                finish(db, pending.get());
                db.setTransactionSuccessful();
            }
        } finally {
            pending.remove();
            db.endTransaction();
        }
        if (ok) {
            getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null,
                    false);
        }
    }

    private void changed(long rawId, boolean dirty) {
        Pending p = pending.get();
        p.changedRaws.add(rawId);
        if (dirty) {
            p.dirtyRaws.add(rawId);
        }
    }

    /**
     * End of a write: version (and dirty) of each changed raw contact move on once, each live
     * raw contact gets its display name and, when it has no aggregate yet, joins or creates one;
     * then every aggregate touched is brought up to date, or removed and recorded in
     * deleted_contacts when no raw contact is left in it.
     */
    private void finish(SQLiteDatabase db, Pending p) {
        long now = System.currentTimeMillis();
        for (long rawId : p.changedRaws) {
            String[] id = {String.valueOf(rawId)};
            db.execSQL("UPDATE raw_contacts SET version = version + 1"
                    + (p.dirtyRaws.contains(rawId) ? ", dirty = 1" : "") + " WHERE _id = ?", id);
            Cursor c = db.rawQuery("SELECT contact_id, deleted, aggregation_mode, account_name,"
                    + " account_type, is_profile FROM raw_contacts WHERE _id = ?", id);
            try {
                if (!c.moveToFirst() || c.getInt(1) != 0) {
                    continue;
                }
                String[] name = displayName(db, rawId);
                ContentValues v = new ContentValues();
                v.put(RawContacts.DISPLAY_NAME_PRIMARY, name[0]);
                v.put(RawContacts.DISPLAY_NAME_SOURCE, Integer.parseInt(name[1]));
                Long contactId = c.isNull(0) ? null : c.getLong(0);
                if (contactId == null
                        && c.getInt(2) != RawContacts.AGGREGATION_MODE_DISABLED) {
                    contactId = aggregate(db, rawId, name[0], c.getString(3), c.getString(4),
                            c.getInt(5), now);
                    v.put(RawContacts.CONTACT_ID, contactId);
                }
                db.update("raw_contacts", v, "_id = ?", id);
                if (contactId != null) {
                    p.contacts.add(contactId);
                }
            } finally {
                c.close();
            }
        }
        for (long contactId : p.contacts) {
            String[] id = {String.valueOf(contactId)};
            Cursor c = db.rawQuery("SELECT _id, display_name FROM raw_contacts"
                    + " WHERE contact_id = ? ORDER BY display_name_source DESC, _id", id);
            try {
                if (!c.moveToFirst()) {
                    // The profile contact leaves no trace in deleted_contacts.
                    if (db.delete("contacts", "_id = ? AND is_profile = 0", id) > 0) {
                        ContentValues v = new ContentValues();
                        v.put(DeletedContacts.CONTACT_ID, contactId);
                        v.put(DeletedContacts.CONTACT_DELETED_TIMESTAMP, now);
                        db.insertWithOnConflict("deleted_contacts", null, v,
                                SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    db.delete("contacts", "_id = ?", id);
                    continue;
                }
                ContentValues v = new ContentValues();
                v.put(Contacts.NAME_RAW_CONTACT_ID, c.getLong(0));
                v.put(Contacts.DISPLAY_NAME, c.getString(1));
                v.put(Contacts.HAS_PHONE_NUMBER, longOf(db, "SELECT COUNT(*) FROM data d"
                        + " JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE r.contact_id = ?"
                        + " AND d.mimetype = ?", String.valueOf(contactId), Phone.CONTENT_ITEM_TYPE)
                        > 0 ? 1 : 0);
                v.put(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP, now);
                db.update("contacts", v, "_id = ?", id);
            } finally {
                c.close();
            }
        }
    }

    /**
     * The phone's aggregator, reduced to what the app meets: a profile raw contact joins the one
     * profile contact; any other joins the first contact of exactly the same display name (case
     * aside) that holds no raw contact of the same account, else it starts a contact of its own
     * whose lookup key stays the same for the contact's whole life.
     */
    private long aggregate(SQLiteDatabase db, long rawId, String name, String accountName,
                           String accountType, int profile, long now) {
        List<Long> candidates;
        if (profile == 1) {
            candidates = idsOf(db, "SELECT _id FROM contacts WHERE is_profile = ?", "1");
        } else if (TextUtils.isEmpty(name)) {
            candidates = new ArrayList<>();
        } else {
            candidates = new ArrayList<>();
            Cursor c = db.rawQuery("SELECT _id FROM contacts WHERE is_profile = 0"
                    + " AND display_name = ? COLLATE NOCASE ORDER BY _id", new String[]{name});
            try {
                while (c.moveToNext()) {
                    candidates.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        for (long contactId : candidates) {
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM raw_contacts WHERE contact_id = ?"
                            + " AND account_name IS ? AND account_type IS ?",
                    new String[]{String.valueOf(contactId), accountName, accountType});
            try {
                if (profile == 1 || (c.moveToFirst() && c.getLong(0) == 0)) {
                    return contactId;
                }
            } finally {
                c.close();
            }
        }
        ContentValues v = new ContentValues();
        v.put(Contacts.LOOKUP_KEY, "0r" + rawId);
        v.put(Contacts.DISPLAY_NAME, name);
        v.put(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP, now);
        v.put("is_profile", profile);
        return db.insertOrThrow("contacts", null, v);
    }

    /**
     * A raw contact's display name and its source: the structured name, else the company, else
     * the first phone number, else the first e-mail address.
     */
    private static String[] displayName(SQLiteDatabase db, long rawId) {
        for (int i = 0; i < NAME_SOURCE_MIMETYPES.length; i++) {
            Cursor c = db.rawQuery("SELECT data1 FROM data WHERE raw_contact_id = ?"
                            + " AND mimetype = ? AND data1 IS NOT NULL AND data1 != '' ORDER BY _id",
                    new String[]{String.valueOf(rawId), NAME_SOURCE_MIMETYPES[i]});
            try {
                if (c.moveToFirst()) {
                    return new String[]{c.getString(0), String.valueOf(NAME_SOURCES[i])};
                }
            } finally {
                c.close();
            }
        }
        return new String[]{null, String.valueOf(ContactsContract.DisplayNameSources.UNDEFINED)};
    }

    /**
     * As the phone does on insert: a structured name with parts but no display name gets one
     * built from the parts; one with only a display name is split into given and family name
     * (the last word is the family name).
     */
    private static void completeName(ContentValues v) {
        String display = v.getAsString(StructuredName.DISPLAY_NAME);
        String[] parts = {v.getAsString(StructuredName.PREFIX),
                v.getAsString(StructuredName.GIVEN_NAME), v.getAsString(StructuredName.MIDDLE_NAME),
                v.getAsString(StructuredName.FAMILY_NAME), v.getAsString(StructuredName.SUFFIX)};
        StringBuilder built = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                built.append(built.length() > 0 ? " " : "").append(part.trim());
            }
        }
        if (TextUtils.isEmpty(display) && built.length() > 0) {
            v.put(StructuredName.DISPLAY_NAME, built.toString());
        } else if (!TextUtils.isEmpty(display) && built.length() == 0) {
            String trimmed = display.trim();
            int space = trimmed.lastIndexOf(' ');
            if (space < 0) {
                v.put(StructuredName.GIVEN_NAME, trimmed);
            } else {
                v.put(StructuredName.GIVEN_NAME, trimmed.substring(0, space).trim());
                v.put(StructuredName.FAMILY_NAME, trimmed.substring(space + 1));
            }
        }
    }

    /**
     * The view a URI reads and the rows of it the URI stands for, as SQL in where with its
     * values in args: the profile and everything else are kept apart, data/phones etc. hold one
     * mimetype, an id in the path picks one row, profile/data holds the profile contact's data.
     */
    private static String viewAndFilter(Uri uri, List<String> args, StringBuilder where) {
        int match = MATCHER.match(uri);
        String view;
        switch (match) {
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID:
            case PROFILE_RAW_CONTACTS:
            case PROFILE_RAW_CONTACTS_ID:
                view = RAW_VIEW;
                break;
            case DATA:
            case DATA_ID:
            case PHONES:
            case EMAILS:
            case POSTALS:
            case PROFILE_DATA:
                view = DATA_VIEW;
                break;
            case CONTACTS:
            case CONTACTS_ID:
            case PROFILE:
                view = CONTACTS_VIEW;
                break;
            case DELETED_CONTACTS:
                where.append("1");
                return DELETED_VIEW;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        boolean profile = match == PROFILE || match == PROFILE_DATA
                || match == PROFILE_RAW_CONTACTS || match == PROFILE_RAW_CONTACTS_ID;
        where.append("is_profile = ").append(profile ? 1 : 0);
        if (match == RAW_CONTACTS_ID || match == PROFILE_RAW_CONTACTS_ID || match == DATA_ID
                || match == CONTACTS_ID) {
            where.append(" AND _id = ?");
            args.add(uri.getLastPathSegment());
        }
        if (match == PROFILE_DATA) {
            where.append(" AND contact_id IS NOT NULL");
        }
        String mimetype = match == PHONES ? Phone.CONTENT_ITEM_TYPE
                : match == EMAILS ? Email.CONTENT_ITEM_TYPE
                : match == POSTALS ? StructuredPostal.CONTENT_ITEM_TYPE : null;
        if (mimetype != null) {
            where.append(" AND mimetype = ?");
            args.add(mimetype);
        }
        return view;
    }

    /** Ids of the rows a write's URI and selection stand for. */
    private List<Long> matchingIds(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        String view = viewAndFilter(uri, args, where);
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return idsOf(helper.getWritableDatabase(), "SELECT _id FROM (" + view
                + ") WHERE " + where + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"),
                args.toArray(new String[0]));
    }

    /**
     * The select list for a projection: the view's columns as asked, in the asked order and
     * repeats included; a name the view lacks answers null. No projection gives all columns.
     */
    private String columns(String view, String[] projection) {
        List<String> known = viewColumns.get(view);
        if (known == null) {
            known = new ArrayList<>();
            Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM (" + view + ") LIMIT 0",
                    null);
            try {
                known.addAll(Arrays.asList(c.getColumnNames()));
            } finally {
                c.close();
            }
            known.remove("is_profile");
            viewColumns.put(view, known);
        }
        if (projection == null) {
            projection = known.toArray(new String[0]);
        }
        StringBuilder sql = new StringBuilder();
        for (String column : projection) {
            if (sql.length() > 0) {
                sql.append(", ");
            }
            String quoted = "\"" + column.replace("\"", "\"\"") + "\"";
            sql.append(known.contains(column) ? quoted : "NULL AS " + quoted);
        }
        return sql.toString();
    }

    /** The values restricted to the columns a caller may write; any other column is an error. */
    private static ContentValues checked(ContentValues values, Set<String> writable) {
        ContentValues v = new ContentValues();
        if (values == null) {
            return v;
        }
        for (String key : values.keySet()) {
            if (!writable.contains(key)) {
                throw new IllegalArgumentException("Column " + key + " cannot be written");
            }
        }
        v.putAll(values);
        return v;
    }

    private static boolean isSyncAdapter(Uri uri) {
        return Boolean.parseBoolean(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
    }

    private static long longOf(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    private static List<Long> idsOf(SQLiteDatabase db, String sql, String... args) {
        List<Long> ids = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }
}
