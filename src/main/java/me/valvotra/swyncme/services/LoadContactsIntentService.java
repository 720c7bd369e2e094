package me.valvotra.swyncme.services;

import android.app.IntentService;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.Log;

import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.utils.ContactQueryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.datahandler.CompanyUserDataHandler;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;
import me.valvotra.swyncme.utils.SyncConstants;

/**
 * Loads the phone's contacts, marked with what the Valvotra account knows about each of them, plus
 * the cached companies into one in-memory list that the contact list, the search and group
 * creation share through {@link #contacts()}. Reading the contacts provider takes seconds on a
 * full address book, so the screens show this cache and start the service only when it is empty.
 *
 * Extras: "load.contacts.reload" (boolean) loads again even when the cache is filled; without it
 * a filled cache is only announced. Broadcasts (Context.sendBroadcast):
 * {@link #BROADCAST_LOAD_CONTACTS_STARTED} before a load, {@link #BROADCAST_LOAD_CONTACTS_FINISHED}
 * after every request, with "load.contacts.dirty" true when the cache was invalidated while
 * loading; the list just published may then predate that change, and a new load is already queued.
 */
public class LoadContactsIntentService extends IntentService {

    private static final String TAG = "LoadContactsService";

    public static final String EXTRA_RELOAD = "load.contacts.reload";

    public static final String EXTRA_DIRTY = "load.contacts.dirty";

    /**
     * These Intent instances are shared; the finished broadcast is sent as a copy carrying the
     * dirty extra.
     */
    public static final Intent BROADCAST_LOAD_CONTACTS_STARTED = new Intent("load.contacts.broadcast.started");
    public static final Intent BROADCAST_LOAD_CONTACTS_FINISHED = new Intent("load.contacts.broadcast.finished");

    /**
     * The Valvotra users the server matched in the last full sync (set by Sync); onboarding lists
     * them. Empty until a full sync has run in this process.
     */
    public static ArrayList<BaseUserData> swnycContactsAfterSync = new ArrayList<>();

    /**
     * The cache. Screens remove entries from it or clear it on the main thread while background
     * tasks read it, so it is synchronized; a load builds a new list and swaps it in whole rather
     * than changing the list readers hold. (Not copy-on-write: ContactsAdapter sorts the list it is
     * given in place, which a copy-on-write list refuses before API 24.)
     */
    private static volatile List<Contact> contacts = Collections.synchronizedList(new ArrayList<Contact>());

    private static volatile boolean running = false;

    /**
     * Set by invalidateCache while a load runs: the provider may have changed after the load read
     * it.
     */
    private static volatile boolean invalidatedWhileLoading = false;

    public LoadContactsIntentService() {
        // One worker thread handles the requests in turn, so two loads never overlap.
        super("LoadContactsIntentService");
    }

    /**
     * @return the cached contacts and companies; empty until the first load, never null. The list
     * is live: removing from it removes from the cache.
     */
    public static List<Contact> contacts() {
        return contacts;
    }

    /**
     * @return whether a load is under way, so callers need not start another one
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Empties the cache after the address book changed (a finished sync), so the next screen that
     * shows contacts loads them again. A load under way is marked dirty and followed by a new one.
     */
    public static void invalidateCache() {
        Log.v(TAG, "[invalidateCache] running " + running);
        if (running) {
            invalidatedWhileLoading = true;
        }
        contacts.clear();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean reload = intent != null && intent.getBooleanExtra(EXTRA_RELOAD, false);
        Log.v(TAG, "[onHandleIntent] reload " + reload + ", cached " + contacts.size());

        if (!reload && !contacts.isEmpty()) {
            sendFinished(false);
            return;
        }

        running = true;
        invalidatedWhileLoading = false;
        sendBroadcast(BROADCAST_LOAD_CONTACTS_STARTED);

        boolean dirty = false;
        try {
            List<Contact> loaded = new ArrayList<>();
            loaded.addAll(loadPhoneContacts());
            loaded.addAll(loadCompanies());

            contacts = Collections.synchronizedList(loaded);
            Log.v(TAG, "[onHandleIntent] " + loaded.size() + " contacts cached");
        } catch (Exception e) {
            // Without the contacts permission the provider throws; the screens then show what they
            // have and stop waiting.
            Log.w(TAG, "[onHandleIntent] loading failed", e);
        } finally {
            dirty = invalidatedWhileLoading;
            invalidatedWhileLoading = false;
            running = false;
        }

        if (dirty) {
            // Queued behind this request, so the fresh list follows the one just published.
            Intent again = new Intent(this, LoadContactsIntentService.class);
            again.putExtra(EXTRA_RELOAD, true);
            startService(again);
        }
        sendFinished(dirty);
    }

    /**
     * The lazy loader marks each contact with its Valvotra id, address book flag and connection
     * but skips phones and mails; those are filled here, because the search drops Valvotra
     * contacts without any data and the invite choices need them.
     */
    private List<ContactModel> loadPhoneContacts() {
        List<ContactModel> loaded = ContactQueryUtil.getSimpleContactsParallelForLazyLoading(
                this, SyncConstants.ACCOUNT_TYPE, null);

        for (ContactModel contact : loaded) {
            contact.setPhones(ContactQueryUtil.getPhoneModelsByContactId(this, contact.getId(),
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            contact.setEmails(ContactQueryUtil.getEmailModelsByContactId(this, contact.getId(),
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID));
        }
        return loaded;
    }

    /**
     * The companies the user follows, from the file the sync keeps; the handler reads it and
     * answers before returning.
     */
    private List<CompanyUserData> loadCompanies() {
        final List<CompanyUserData> companies = new ArrayList<>();
        new CompanyUserDataHandler(this, new DataHandlerCallback<CompanyUserData>() {
            @Override
            public void onDataListHandlerComplete(List<CompanyUserData> resultList, HandlerResponseCode responseCode) {
                if (resultList != null) {
                    companies.addAll(resultList);
                }
            }

            @Override
            public void onDataHandlerComplete(CompanyUserData result, HandlerResponseCode responseCode) {
            }

            @Override
            public void onDataStatusHandlerComplete(boolean status, HandlerResponseCode responseCode) {
            }

            @Override
            public void onDataHandlerError(HandlerResponseCode responseCode) {
                Log.w(TAG, "[loadCompanies] " + responseCode);
            }
        }).companies();
        return companies;
    }

    private void sendFinished(boolean dirty) {
        Intent finished = new Intent(BROADCAST_LOAD_CONTACTS_FINISHED);
        finished.putExtra(EXTRA_DIRTY, dirty);
        sendBroadcast(finished);
    }
}
