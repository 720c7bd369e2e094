/*
 * Stand-in for the address book a phone already holds before the app is installed: six people
 * from stubhost/phone_contacts.json, written through the contacts provider the way Android's
 * contacts app stores a contact typed into the phone. Used by the start and the tests.
 */
package stubhost;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import org.json.JSONArray;
import org.robolectric.Shadows;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Each entry of the file has "given" and "family" names and optional "phones" ({"number",
 * "type"}) and "emails" ({"address", "type"}), types as in Phone.TYPE_* and Email.TYPE_*.
 */
public final class PhoneContacts {

    private static final String TAG = "PhoneContacts";

    private static final String FILE = "phone_contacts.json";

    public static final Account LOCAL_ACCOUNT = new Account("Phone", "local.phone");

    private PhoneContacts() {
    }

    /**
     * Inserts every contact of the file, one batch each: a raw contact of the phone's own local
     * account (contacts apps keep typed-in contacts under one) and its name, phone and e-mail
     * rows, not as a sync adapter, so the rows are dirty as after a person typed them in.
     */
    public static void load(Context context) {
        try {
            Shadows.shadowOf(AccountManager.get(context)).addAccount(LOCAL_ACCOUNT);
            JSONArray people = new JSONArray(read());
            for (int i = 0; i < people.length(); i++) {
                JSONObject person = people.getJSONObject(i);
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                        .withValue(RawContacts.ACCOUNT_TYPE, LOCAL_ACCOUNT.type)
                        .withValue(RawContacts.ACCOUNT_NAME, LOCAL_ACCOUNT.name)
                        .build());
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(StructuredName.GIVEN_NAME, person.getString("given"))
                        .withValue(StructuredName.FAMILY_NAME, person.getString("family"))
                        .build());
                JSONArray phones = person.optJSONArray("phones");
                for (int j = 0; phones != null && j < phones.length(); j++) {
                    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.NUMBER, phones.getJSONObject(j).getString("number"))
                            .withValue(Phone.TYPE, phones.getJSONObject(j).getInt("type"))
                            .build());
                }
                JSONArray emails = person.optJSONArray("emails");
                for (int j = 0; emails != null && j < emails.length(); j++) {
                    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                            .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                            .withValue(Email.ADDRESS, emails.getJSONObject(j).getString("address"))
                            .withValue(Email.TYPE, emails.getJSONObject(j).getInt("type"))
                            .build());
                }
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            }
            Log.v(TAG, "[load] " + people.length() + " phone contacts");
        } catch (Exception e) {
            // The host's own data: a failure here is a broken setup, not a case to go on from.
            throw new IllegalStateException("Cannot load " + FILE, e);
        }
    }

    private static String read() throws Exception {
        InputStream in = PhoneContacts.class.getResourceAsStream(FILE);
        if (in == null) {
            throw new IllegalStateException(FILE + " is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
