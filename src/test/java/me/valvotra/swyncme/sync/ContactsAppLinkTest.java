package me.valvotra.swyncme.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Session;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.fragments.contactdetail.ContactDetailBottomSheetFragment;
import me.valvotra.swyncme.services.SyncAdapterService;
import me.valvotra.swyncme.utils.SyncConstants;
import stubhost.Host;
import stubserver.BackendStandIn;
import stubserver.State;

/**
 * K7 and K8: the Valvotra account's contacts as the Contacts app shows them, and their
 * "Open Valvotra profile" row leading into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsAppLinkTest {

    /**
     * android:-prefixed attributes in the meta-data xml are looked up under this namespace URI.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private Application app;
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The returned server is what the tests use to create users and add entries; Host.stop in
        // tearDown is its pair.
        server = Host.start();
        // Granted before any test body syncs, since the sync writes contacts and accounts.
        Phone.grantPermissions();
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    /** The attributes of the first element of that name in the xml a service's meta-data names. */
    private Map<String, String> metaData(ServiceInfo service, String name, String element) throws Exception {
        // Null when the service has no meta-data under that key; the assertion message then names
        // the missing key.
        XmlResourceParser xml = service.loadXmlMetaData(app.getPackageManager(), name);
        assertNotNull(name, xml);
        Map<String, String> attributes = new HashMap<>();
        // Only the first start tag with a matching name is read; everything before it is skipped.
        while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.getEventType() == XmlPullParser.START_TAG && element.equals(xml.getName())) {
                // The same four attributes are read for any element; one the element lacks is
                // stored as null.
                for (String attribute : new String[]{"accountType", "contentAuthority", "mimeType", "detailColumn"}) {
                    attributes.put(attribute, xml.getAttributeValue(ANDROID, attribute));
                }
                return attributes;
            }
        }
        // No matching element gives an empty map, so later lookups return null and fail in the
        // caller's assertions.
        return attributes;
    }

    /**
     * The first attached fragment of the sheet type, or null; null is how the tests see that a tap
     * opened no person's sheet.
     */
    private static ContactDetailBottomSheetFragment sheet(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactDetailBottomSheetFragment) {
                return (ContactDetailBottomSheetFragment) f;
            }
        }
        return null;
    }

    @Test
    public void aSyncedContactCarriesTheAccountAndItsRowOpensThePersonsSheet() throws Exception {
        State.User anna = server.createUser("+436641111111", "Anna", "Berger");
        server.addEntry(anna.id, 1, "2", "anna.private@example.at");
        long me = Session.login("+436645550000", "Max", "Muster").getUserID();
        // Phone.grant sends the visibility flag as 1 whenever the level is above 0, so level 1 is
        // the smallest grant that shows the contact.
        Phone.grant(anna.id, me, 1);
        // A full sync is what creates the raw contact that the rest of the test reads.
        Phone.sync(SyncConstants.FULL_SYNC, me);

        // The system's SyncManager finds the adapter by its manifest entry and binds it.
        PackageManager pm = app.getPackageManager();
        // GET_META_DATA is needed so serviceInfo carries the meta-data that loadXmlMetaData reads
        // below.
        List<ResolveInfo> adapters = pm.queryIntentServices(new Intent("android.content.SyncAdapter")
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        // Exactly one service in this package may answer the SyncAdapter action.
        assertEquals(1, adapters.size());
        ServiceInfo adapter = adapters.get(0).serviceInfo;
        assertEquals(SyncAdapterService.class.getName(), adapter.name);
        Map<String, String> syncAdapter = metaData(adapter, "android.content.SyncAdapter", "sync-adapter");
        assertEquals(SyncConstants.ACCOUNT_TYPE, syncAdapter.get("accountType"));
        assertEquals("com.android.contacts", syncAdapter.get("contentAuthority"));
        // A null binder from onBind would leave the system's SyncManager nothing to call.
        assertNotNull(Robolectric.buildService(SyncAdapterService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter")));
        // The Contacts app shows the rows of the kind the account declares, with its detail column.
        Map<String, String> kind = metaData(adapter, "android.provider.CONTACTS_STRUCTURE", "ContactsDataKind");

        // The id comes back as a string because Phone's queries take string selection arguments;
        // it is null if no live raw contact exists.
        String annaRaw = Phone.valvotraRawId(anna.id);
        assertEquals(SyncConstants.ACCOUNT, Phone.raw(annaRaw, RawContacts.ACCOUNT_NAME));
        // The mimetype and column come from the declared kind, not from constants, so the test
        // reads the same cell the Contacts app would.
        assertEquals("Open Valvotra profile", Phone.column(annaRaw, kind.get("mimeType"), kind.get("detailColumn")).get(0));

        Intent view = Phone.tap(Phone.row(annaRaw, kind.get("mimeType")));
        // With flags 0 the view intent must resolve to HomeActivity, so its intent filter has to
        // match the row's provider-given type.
        assertEquals(HomeActivity.class.getName(), pm.resolveActivity(view, 0).activityInfo.name);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, view).setup().get();
        // Pending work runs here; without it the sheet may not be attached yet when it is looked
        // up.
        Host.idle();
        ContactDetailBottomSheetFragment sheet = sheet(home);
        assertNotNull(sheet);
        // The sheet's texts are the failure message, so a miss shows what the sheet did show.
        assertTrue(Host.texts(sheet.getView()).toString(), Host.texts(sheet.getView()).contains("Anna Berger"));
    }

    @Test
    public void aRemovedPersonOpensTheProfileTabAndOnceSharedAgainTheirSheet() throws Exception {
        State.User anna = server.createUser("+436641111111", "Anna", "Berger");
        long me = Session.login("+436645550000", "Max", "Muster").getUserID();
        Phone.grant(anna.id, me, 1);
        Phone.sync(SyncConstants.FULL_SYNC, me);
        // The row id is kept before access is withdrawn, standing in for the row the Contacts app
        // still has loaded.
        long oldRow = Phone.row(Phone.valvotraRawId(anna.id), SyncConstants.MIMETYPE);

        // Anna stops sharing; the Contacts app still shows the row it had loaded.
        Phone.grant(anna.id, me, 0);
        Phone.sync(SyncConstants.UPDATE_SYNC, me);
        // valvotraRawId only sees raw contacts with DELETED = 0, so this passes once the update
        // sync has removed or marked the contact.
        assertNull(Phone.valvotraRawId(anna.id));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Phone.tap(oldRow)).setup().get();
        Host.idle();
        assertNull(sheet(home));
        // Tab indexes count from 0, so 3 is the fourth item, the profile tab the test name refers
        // to.
        assertEquals(3, ((AHBottomNavigation) home.findViewById(R.id.navigation)).getCurrentItem());

        // She shares again: a new raw contact with a new row, which opens her sheet.
        Phone.grant(anna.id, me, 1);
        Phone.sync(SyncConstants.UPDATE_SYNC, me);
        // The raw id and row are looked up again instead of reusing oldRow, because sharing again
        // creates a new raw contact.
        home = Robolectric.buildActivity(HomeActivity.class,
                Phone.tap(Phone.row(Phone.valvotraRawId(anna.id), SyncConstants.MIMETYPE))).setup().get();
        Host.idle();
        assertNotNull(sheet(home));
    }
}
