package me.valvotra.swyncme.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.valvotra.swyncme.Answer;
import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.QRCodeActivity;
import me.valvotra.swyncme.fragments.contactdetail.ContactDetailBottomSheetFragment;
import me.valvotra.swyncme.fragments.dialogs.SearchAndInviteDialogFragment;
import me.valvotra.swyncme.fragments.sheets.CompanyDetailBottomSheetFragment;
import me.valvotra.swyncme.network.models.CompanyContactData;
import stubhost.Host;

/**
 * The contacts tab's jobs (B1-B9) as Max uses them, from the app's start (see ContactsWorld).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    private ContactsWorld w;

    @Before
    public void setUp() throws Exception {
        Host.start();
        w = new ContactsWorld();
    }

    @After
    public void tearDown() throws Exception {
        if (w != null) {
            w.close();
        }
        Host.stop();
    }

    private String text(int id) {
        return w.app.getString(id);
    }

    private List<String> firstScreen() {
        return Arrays.asList(text(R.string.contactlist_banner_welcome),
                text(R.string.contactlist_section_addressbook), text(R.string.contactlist_banner_addressbook_empty),
                text(R.string.contactlist_section_valvotra), "Anna Berger", "Markus Huber", "Sophie Bauer",
                text(R.string.contactlist_section_companies), "Hotel Alpenblick",
                text(R.string.contactlist_section_phone), "L", "Lisa Wagner", "P", "Peter Steiner", "T", "Thomas Gruber");
    }

    private boolean inAddressBook(long userId) {
        return Host.server().user(w.me.getUserID()).top.contains(userId);
    }

    /**
     * B1: the tab lists the address book, the Valvotra users, the companies and the phone's other
     * contacts under their initials. Max renames a contact in the phone's address book and comes
     * back to the app 10 s after the last check: the change goes to the server (delta sync) and
     * the list shows the new name once the sync is done.
     */
    @Test
    public void listsEverythingAndRefreshesAfterAPhoneContactChanged() throws Exception {
        assertEquals(firstScreen(), w.rows());

        ContentValues name = new ContentValues();
        name.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "Tom");
        assertEquals(1, w.app.getContentResolver().update(ContactsContract.Data.CONTENT_URI, name,
                ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME + "=?",
                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Thomas"}));
        Thread.sleep(10500);
        w.home.pause().resume();

        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject upload = Host.server().lastUpload(w.me.getUserID());
                if (upload == null || !upload.has("delete_contacts")) {
                    return false;
                }
                for (JsonElement contact : upload.getAsJsonArray("device_contacts")) {
                    if ("Tom".equals(contact.getAsJsonObject().get("firstname").getAsString())) {
                        return true;
                    }
                }
                return false;
            }
        });
        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                return w.rows().contains("Tom Gruber");
            }
        });
        assertFalse(w.rows().contains("Thomas Gruber"));
    }

    /**
     * B2: after typing in the search field the list keeps the names with the typed text.
     */
    @Test
    public void searchNarrowsTheList() throws Exception {
        Toolbar toolbar = w.activity().findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView field = (SearchView) search.getActionView();
        ((EditText) field.findViewById(R.id.search_src_text)).setText("ann");

        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        w.waitForRows(text(R.string.contactlist_section_valvotra), "Anna Berger");
    }

    /**
     * B3: a tap on a Valvotra contact opens its detail sheet, a tap on a company the company's.
     */
    @Test
    public void tapOpensTheContactOrTheCompany() throws Exception {
        ContactDetailBottomSheetFragment sheet = w.openSheet("Anna Berger");
        assertTrue(Host.texts(ContactsWorld.screen(sheet)).contains("Anna Berger"));
        sheet.dismiss();
        Host.idle();

        w.row("Hotel Alpenblick").performClick();
        Host.idle();
        boolean company = false;
        for (Fragment f : w.activity().getSupportFragmentManager().getFragments()) {
            company |= f instanceof CompanyDetailBottomSheetFragment;
        }
        assertTrue(company);
    }

    /**
     * B4: long-press one Valvotra contact, tap another, confirm: both move to the address book,
     * on the screen and on the server.
     */
    @Test
    public void selectedContactsJoinTheAddressBook() throws Exception {
        w.row("Anna Berger").performLongClick();
        w.row("Markus Huber").performClick();
        assertEquals(View.VISIBLE, w.activity().findViewById(R.id.selection_footer).getVisibility());
        w.activity().findViewById(R.id.selection_footer_yes_btn).performClick();

        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return w.rows().indexOf("Markus Huber") == 2;
            }
        });
        List<String> rows = w.rows();
        assertEquals(Arrays.asList(text(R.string.contactlist_section_addressbook), "Anna Berger", "Markus Huber",
                text(R.string.contactlist_section_valvotra), "Sophie Bauer"), rows.subList(0, 5));
        assertTrue(inAddressBook(w.anna.id));
        assertTrue(inAddressBook(w.markus.id));
        assertTrue(w.markedInAddressBook(w.anna.id));
        assertTrue(w.markedInAddressBook(w.markus.id));
        assertEquals(View.GONE, w.activity().findViewById(R.id.selection_footer).getVisibility());
    }

    /**
     * B5: long-press a contact of the address book and confirm: it goes back to the others.
     */
    @Test
    public void addressBookContactGoesBackToTheOthers() throws Exception {
        w.row("Anna Berger").performLongClick();
        w.activity().findViewById(R.id.selection_footer_yes_btn).performClick();
        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return w.rows().indexOf("Anna Berger") == 1;
            }
        });

        w.row("Anna Berger").performLongClick();
        Host.idle();
        DialogFragment dialog = (DialogFragment) w.activity().getSupportFragmentManager()
                .findFragmentByTag("add_valvotra_addressbook");
        ContactsWorld.screen(dialog).findViewById(R.id.button_group_update).performClick();

        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !inAddressBook(w.anna.id) && w.rows().indexOf("Anna Berger") == 3;
            }
        });
        assertEquals(firstScreen().subList(1, 7), w.rows().subList(0, 6));
        assertFalse(w.markedInAddressBook(w.anna.id));
    }

    /**
     * B6: Max also follows "Sport Berger"; he long-presses "Hotel Alpenblick" and confirms: he
     * stops sharing with it and it leaves the list; the phone contact whose local id equals the
     * company's stays. After the sync the unfollow starts and a new start, the list shows the other
     * company and not Alpenblick.
     */
    @Test
    public void unfollowedCompanyLeavesTheList() throws Exception {
        Answer followed = new Answer();
        Valvotra.api().allowCompanyConnection(w.me.getUserID(), w.me.getAuthToken(), "2",
                new CompanyContactData(), true, followed);
        followed.await();
        w.row("Hotel Alpenblick").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_company_delete).performClick();

        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !w.rows().contains("Hotel Alpenblick");
            }
        });
        assertFalse(Host.server().company(ContactsWorld.ALPENBLICK).shared.containsKey(w.me.getUserID()));
        w.close();

        Host.freshProcess();
        reopenTab();
        final List<String> expected = new ArrayList<>(firstScreen().subList(0, 8));
        expected.add("Sport Berger");
        expected.addAll(firstScreen().subList(9, 16));
        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(w.rows());
            }
        });
    }

    /**
     * B7: the invite button of a contact with one mobile number opens the SMS app with the
     * invitation; the button then rests for the 7-day pause.
     */
    @Test
    public void inviteButtonOpensTheSmsAppWithTheInvitation() throws Exception {
        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return invite("Thomas Gruber").getVisibility() == View.VISIBLE;
            }
        });
        invite("Thomas Gruber").performClick();

        Intent sms = w.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+436994444444", sms.getDataString());
        assertEquals(String.format(text(R.string.pending_contact_invite_msg), "Thomas", "Max", "Muster"),
                sms.getStringExtra("sms_body"));

        // Back on the tab, the row knows the contact was just invited.
        reopenTab();
        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return invite("Thomas Gruber").getVisibility() == View.GONE;
            }
        });
    }

    /**
     * B8: a closed welcome banner stays closed when the tab is opened again; the invite banner,
     * shown once a contact not on Valvotra joins the address book, stays closed for the next one.
     */
    @Test
    public void closedBannersStayClosed() throws Exception {
        closeBanner(R.string.contactlist_banner_welcome);
        reopenTab();
        assertEquals(firstScreen().subList(1, 16), w.rows());

        addToAddressBook("Lisa Wagner");
        assertEquals(Arrays.asList(text(R.string.contactlist_section_addressbook),
                text(R.string.contactlist_banner_invite), "Lisa Wagner"), w.rows().subList(0, 3));
        closeBanner(R.string.contactlist_banner_invite);
        addToAddressBook("Thomas Gruber");
        assertEquals(Arrays.asList(text(R.string.contactlist_section_addressbook), "Lisa Wagner", "Thomas Gruber"),
                w.rows().subList(0, 3));
    }

    private void closeBanner(int text) {
        View banner = ContactsWorld.withText(w.list(), text(text));
        ((View) banner.getParent()).findViewById(R.id.banner_close).performClick();
        assertFalse(w.rows().contains(text(text)));
    }

    private void addToAddressBook(final String name) throws Exception {
        w.row(name).performLongClick();
        w.activity().findViewById(R.id.selection_footer_yes_btn).performClick();
        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return w.rows().indexOf(name) < w.rows().indexOf(text(R.string.contactlist_section_valvotra));
            }
        });
    }

    /**
     * B9: the floating menu's buttons open find-and-invite and the QR code screen.
     */
    @Test
    public void menuButtonsOpenFindAndInviteAndTheQrScreen() throws Exception {
        FloatingActionMenu menu = w.activity().findViewById(R.id.fab_menu);
        menu.open(false);
        w.activity().findViewById(R.id.fab_search_and_invite).performClick();
        Host.idle();
        assertTrue(w.activity().getSupportFragmentManager().findFragmentByTag("findAndInvite")
                instanceof SearchAndInviteDialogFragment);

        menu.open(false);
        w.activity().findViewById(R.id.fab_qr_code).performClick();
        Intent next = w.nextStarted();
        assertNotNull(next);
        assertEquals(QRCodeActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Without a connection nothing is sent and Max is told so.
     */
    @Test
    public void addingWithoutConnectionAddsNothing() throws Exception {
        w.goOffline();
        w.row("Anna Berger").performLongClick();
        w.activity().findViewById(R.id.selection_footer_yes_btn).performClick();
        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.string.no_connection_hint).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(inAddressBook(w.anna.id));
        assertEquals(firstScreen(), w.rows());
    }

    private View invite(String name) {
        return w.row(name).findViewById(R.id.inviteNonValvotra);
    }

    /**
     * Max goes to the Groups tab and back to the contacts tab.
     */
    private void reopenTab() throws Exception {
        AHBottomNavigation tabs = w.activity().findViewById(R.id.navigation);
        tabs.setCurrentItem(1);
        Host.idle();
        tabs.setCurrentItem(0);
        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return w.rows().contains("Anna Berger");
            }
        });
    }
}
