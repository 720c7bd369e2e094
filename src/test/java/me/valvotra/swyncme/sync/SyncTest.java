package me.valvotra.swyncme.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.RawContacts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.utils.ContactQueryUtil;
import com.melvitra.support.architecture.UseCase;
import com.melvitra.support.architecture.UseCaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import me.valvotra.swyncme.Session;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.fragments.contactlist.domain.usecase.PutUserListToValvotraAddressBook;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.utils.SyncConstants;
import stubhost.Host;
import stubserver.BackendStandIn;
import stubserver.State;

/**
 * K2: the sync engine between the phone's address book and the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private Application app;
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Host.start();
        // Permissions are granted before the fresh process, so the sync code can read and write
        // contacts from its first run.
        Phone.grantPermissions();
        // A new process: the contacts tab has not checked the address book yet.
        Host.freshProcess();
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    @Test
    public void fullSyncAndTheContactsTabsDeltaSyncWriteMatchedUsersUnderValvotra() throws Exception {
        State.User anna = server.createUser("+436641111111", "Anna", "Berger");
        // Anna's mail, which the full sync later writes onto her Valvotra raw contact once the
        // grant below makes it visible to me.
        server.addEntry(anna.id, 1, "2", "anna.private@example.at");
        // The phone holds Markus as "0664 2222222": matched through the number in E.164.
        State.User markus = server.createUser("+436642222222", "Markus", "Huber");
        long me = Session.login("+436645550000", "Max", "Muster").getUserID();
        Phone.grant(anna.id, me, 1);
        // A company cached before the sync, so the test can see the full sync drop it.
        CompanyUserData left = new CompanyUserData();
        left.setItemID("77");
        left.setTitle("Left over GmbH");
        Phone.keepCompanies(Collections.singletonList(left));
        assertEquals(1, Phone.cachedCompanies().size());

        // Runs the full sync synchronously through the Phone helper, so the assertions below need
        // no waiting.
        Phone.sync(SyncConstants.FULL_SYNC, me);

        JsonObject upload = server.lastUpload(me);
        // The full sync's upload carries the phone's contacts in device_contacts and, unlike the
        // delta upload checked further down, has no delete_contacts key.
        assertEquals(5, upload.getAsJsonArray("device_contacts").size());
        assertFalse(upload.has("delete_contacts"));
        // The full sync starts the company cache over with what the server links (none here).
        assertEquals(0, Phone.cachedCompanies().size());
        // Null here would mean no raw contact was written for Anna under the Valvotra account.
        String annaRaw = Phone.valvotraRawId(anna.id);
        assertNotNull(annaRaw);
        // Joined with the phone's own Anna Berger (raw contact 1), with what she shares.
        assertEquals(Phone.raw("1", RawContacts.CONTACT_ID), Phone.raw(annaRaw, RawContacts.CONTACT_ID));
        assertEquals(Collections.singletonList("anna.private@example.at"), Phone.values(annaRaw, Email.CONTENT_ITEM_TYPE));
        // The data3 column of the app's own data rows holds the label of the profile action.
        assertEquals(Collections.singletonList("Open Valvotra profile"),
                Phone.column(annaRaw, SyncConstants.MIMETYPE, "data3"));
        String markusRaw = Phone.valvotraRawId(markus.id);
        assertNotNull(markusRaw);
        assertEquals(Phone.raw("2", RawContacts.CONTACT_ID), Phone.raw(markusRaw, RawContacts.CONTACT_ID));

        // Eva shares her mail with me; then I save her number in the phone and open the app.
        final State.User eva = server.createUser("+436605556666", "Eva", "Klein");
        server.addEntry(eva.id, 1, "2", "eva@example.at");
        Phone.grant(eva.id, me, 1);
        // Saved under a phone account in national format; the delta upload below carries it in
        // E.164 as "+436605556666".
        Phone.addContact("local.phone", "Eva", "Klein", "0660 5556666");
        // Registered before the activity starts, so the sync it triggers cannot finish unseen.
        final List<String> broadcasts = listen();
        // Opening the home screen starts the contacts tab's delta sync, which picks up the newly
        // saved Eva.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A final copy, since the anonymous Callable below cannot capture the non-final me.
        final long meId = me;
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Eva's raw contact plus an empty change log means the delta sync both wrote her
                // and confirmed the grant.
                return Phone.valvotraRawId(eva.id) != null && server.user(meId).changes.isEmpty();
            }
        });

        upload = server.lastUpload(me);
        // A delta upload carries a delete_contacts key, in contrast to the full sync's.
        assertTrue(upload.has("delete_contacts"));
        assertTrue(upload.toString().contains("+436605556666"));
        String evaRaw = Phone.valvotraRawId(eva.id);
        assertEquals(Collections.singletonList("eva@example.at"), Phone.values(evaRaw, Email.CONTENT_ITEM_TYPE));
        String evaContact = Phone.raw(evaRaw, RawContacts.CONTACT_ID);
        // The merged contact's display name, as the contacts list will show it.
        assertEquals("Eva Klein", ContactQueryUtil.getContactName(app, evaContact));

        listedAfterTheSync(broadcasts, home, "Eva Klein");
    }

    /** A contact the phone keeps in no account is matched, written and listed like the others. */
    @Test
    public void aContactWithoutAnAccountIsSyncedAndListed() throws Exception {
        State.User eva = server.createUser("+436605556666", "Eva", "Klein");
        long me = Session.login("+436645550000", "Max", "Muster").getUserID();
        Phone.grant(eva.id, me, 1);
        // A null account type makes a contact that belongs to no account.
        Phone.addContact(null, "Eva", "Klein", "0660 5556666");

        Phone.sync(SyncConstants.FULL_SYNC, me);

        assertNotNull(Phone.valvotraRawId(eva.id));
        final List<String> broadcasts = listen();
        // The list is checked through the same broadcast-then-reload wait as for a contact under
        // an account.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        listedAfterTheSync(broadcasts, home, "Eva Klein");
    }

    @Test
    public void updateSyncBringsNewGrantsRemovesRevokedUsersAndConfirms() throws Exception {
        State.User anna = server.createUser("+436641111111", "Anna", "Berger");
        State.User lisa = server.createUser("+436763333333", "Lisa", "Wagner");
        // Lisa's mail, which no grant makes visible to me yet.
        server.addEntry(lisa.id, 2, "2", "lisa@firma.at");
        long me = Session.login("+436645550000", "Max", "Muster").getUserID();
        Phone.grant(anna.id, me, 1);
        Phone.sync(SyncConstants.FULL_SYNC, me);
        assertNotNull(Phone.valvotraRawId(anna.id));
        // After the full sync without a grant, Lisa has no profile-action row.
        assertEquals(Collections.<String>emptyList(),
                Phone.column(Phone.valvotraRawId(lisa.id), SyncConstants.MIMETYPE, "data3"));

        // Lisa is granted 2 and Anna's grant drops to 0; both changes wait in the server's change
        // log until an update sync fetches them.
        Phone.grant(lisa.id, me, 2);
        Phone.grant(anna.id, me, 0);
        assertFalse(server.user(me).changes.isEmpty());
        Phone.sync(SyncConstants.UPDATE_SYNC, me);

        // Anna's Valvotra raw contact is gone, the phone's own Anna stays.
        assertNull(Phone.valvotraRawId(anna.id));
        // Raw contact 1 is the phone's own Anna, which the removal must leave untouched.
        assertEquals("Anna Berger", Phone.raw("1", RawContacts.DISPLAY_NAME_PRIMARY));
        String lisaRaw = Phone.valvotraRawId(lisa.id);
        assertEquals(Collections.singletonList("lisa@firma.at"), Phone.values(lisaRaw, Email.CONTENT_ITEM_TYPE));
        // SYNC4 on her raw contact holds the level from the grant, "2" here.
        assertEquals("2", Phone.raw(lisaRaw, RawContacts.SYNC4));
        // The change log is confirmed (PUT sync/update): nothing pending on the server.
        assertTrue(server.user(me).changes.isEmpty());
    }

    @Test
    public void anUpdateKeepsAContactInTheValvotraAddressBook() throws Exception {
        // Not in the phone's address book: the Valvotra raw contact is all there is of her.
        final State.User anna = server.createUser("+436649876543", "Hanna", "Berg");
        long me = Session.login("+436645550000", "Max", "Muster").getUserID();
        Phone.grant(anna.id, me, 1);
        Phone.sync(SyncConstants.FULL_SYNC, me);

        // Long-press in the contacts tab: the use case tells the server and marks the phone.
        final String contactId = Phone.raw(Phone.valvotraRawId(anna.id), RawContacts.CONTACT_ID);
        // The last contact whose id matches wins; if none matches, contact stays null and the use
        // case gets a list holding null.
        ContactModel contact = null;
        for (ContactModel c : ContactQueryUtil.getSimpleContactsParallelForLazyLoading(app, SyncConstants.ACCOUNT_TYPE, null)) {
            if (contactId.equals(c.getId())) {
                contact = c;
            }
        }
        // -1 means no callback yet; onError sets 0, so the wait ends either way and the assertion
        // then fails instead of hanging.
        final AtomicInteger added = new AtomicInteger(-1);
        // The handler reports through the callback rather than by return value, hence the atomic
        // holder and the wait below.
        UseCaseHandler.getInstance().execute(new PutUserListToValvotraAddressBook(app),
                new PutUserListToValvotraAddressBook.RequestValues(Collections.<Contact>singletonList(contact)),
                new UseCase.UseCaseCallback<PutUserListToValvotraAddressBook.ResponseValues>() {
                    @Override
                    public void onSuccess(PutUserListToValvotraAddressBook.ResponseValues response) {
                        added.set(response.addedContacts.size());
                    }

                    @Override
                    public void onError(PutUserListToValvotraAddressBook.ResponseValues response) {
                        added.set(0);
                    }
                });
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return added.get() >= 0;
            }
        });
        assertEquals(1, added.get());
        assertTrue(ContactQueryUtil.getIsInValvotraAddressBook(app, contactId));

        // She adds a number; the update sync rewrites her raw contact.
        server.addEntry(anna.id, 1, "1", "+436641111112");
        // The update sync rewrites her raw contact; the marking from the use case must survive the
        // rewrite.
        Phone.sync(SyncConstants.UPDATE_SYNC, me);

        String annaRaw = Phone.valvotraRawId(anna.id);
        assertTrue(Phone.values(annaRaw, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .contains("+436641111112"));
        assertTrue(ContactQueryUtil.getIsInValvotraAddressBook(app, contactId));
    }

    @Test
    public void aUserTheServerHasNoLookupKeyForIsCreatedAndUploadedOnce() throws Exception {
        // Paul shares with me but is not in the phone's address book.
        final State.User paul = server.createUser("+436507777777", "Paul", "Neu");
        server.addEntry(paul.id, 1, "2", "paul@example.at");
        final long me = Session.login("+436645550000", "Max", "Muster").getUserID();
        Phone.grant(paul.id, me, 1);

        // Paul has no contact on the phone, so the full sync creates one for him and the server
        // has no lookup key for him yet.
        Phone.sync(SyncConstants.FULL_SYNC, me);
        String paulRaw = Phone.valvotraRawId(paul.id);
        assertNotNull(paulRaw);
        // The lookup key the phone gave the new contact, which the server must now hold for Paul.
        final String lookup = ContactQueryUtil.convertContactIdToLookUpKey(app, Phone.raw(paulRaw, RawContacts.CONTACT_ID));
        // Within the sync, the re-upload (POST sync/delta) handed the server the new contact's
        // lookup key and its reply was applied, so no later sync is overtaken by it.
        assertEquals(lookup, server.user(me).localids.get(paul.id));
        JsonObject upload = server.lastUpload(me);
        JsonArray reuploaded = upload.getAsJsonArray("device_contacts");
        // The last upload is the re-upload: Paul alone, with the new lookup key as his localid.
        assertEquals(1, reuploaded.size());
        assertEquals(lookup, reuploaded.get(0).getAsJsonObject().get("localid").getAsString());
        // Present but empty, unlike the full sync's upload, which has no delete_contacts key at
        // all.
        assertEquals(0, upload.getAsJsonArray("delete_contacts").size());

        // Later changes land in that same contact.
        server.addEntry(paul.id, 1, "1", "+436507777778");
        Phone.sync(SyncConstants.UPDATE_SYNC, me);
        // One raw contact with the same id shows the update wrote into Paul's existing contact
        // instead of creating a second one.
        assertEquals(1, Phone.valvotraRawCount());
        assertEquals(paulRaw, Phone.valvotraRawId(paul.id));
        assertTrue(Phone.values(paulRaw, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .contains("+436507777778"));
    }

    @Test
    public void aSyncTheServerRefusesEndsWithoutWritingAndLoggedOutThereIsNone() throws Exception {
        State.User anna = server.createUser("+436641111111", "Anna", "Berger");
        final long me = Session.login("+436645550000", "Max", "Muster").getUserID();
        Phone.grant(anna.id, me, 1);
        // Ends my session on the server, which then refuses the sync.
        Phone.endSession(me);

        final List<String> broadcasts = listen();
        Valvotra.get().startSync(SyncConstants.FULL_SYNC);
        // Even when the server refuses, the finished broadcast still comes, so it is what the test
        // waits on.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcasts.contains("sync.broadcast.finished");
            }
        });
        assertNull(server.lastUpload(me));
        // A refused sync writes no raw contact.
        assertEquals(0, Phone.valvotraRawCount());

        // Logged out: the sync service sends nothing, neither to the server nor to the screens.
        Valvotra.get().userAuthentication().logout();
        // Cleared so only broadcasts from the logged-out sync are counted.
        broadcasts.clear();
        Valvotra.get().startSync(SyncConstants.DELTA_SYNC);
        // As with the other negative checks, there is no event to wait for: drain, give background
        // work half a second, drain again.
        Host.idle();
        Thread.sleep(500);
        Host.idle();
        assertEquals(Collections.<String>emptyList(), broadcasts);
        assertNull(server.lastUpload(me));
    }

    private List<String> listen() {
        // Synchronized because the receiver adds while waiting conditions read the list.
        final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
        IntentFilter filter = new IntentFilter("sync.broadcast.started");
        filter.addAction("sync.broadcast.finished");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
        return actions;
    }

    /** Two seconds after the sync the list loads again; waits until it shows the name. */
    private static void listedAfterTheSync(final List<String> broadcasts, HomeActivity home, String name) throws Exception {
        // Waits for the finished broadcast that listen recorded.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcasts.contains("sync.broadcast.finished");
            }
        });
        // The list reloads two seconds after the sync; advancing the main looper by three seconds
        // makes that reload due.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.waitUntil(texts(home, name));
    }

    private static Callable<Boolean> texts(final HomeActivity home, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Collects every text under the activity's decor view, so the name matches
                // wherever on screen it appears.
                return Host.texts(home.getWindow().getDecorView()).contains(text);
            }
        };
    }
}
