package me.valvotra.swyncme.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.valvotra.swyncme.Answer;
import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.fragments.contactdetail.ContactDetailBottomSheetFragment;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.SyncResponse;
import stubhost.Host;
import stubserver.State;

/**
 * The detail sheet's jobs (C1-C4) as Max uses them, opened from the contacts tab (see
 * ContactsWorld).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {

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

    /**
     * C1: Anna shares both sides: the private tab lists her mobile, the business tab her mail; a
     * tap on the mobile opens the dialer with her number.
     */
    @Test
    public void sheetShowsWhatTheContactSharesWithOneTapActions() throws Exception {
        ContactDetailBottomSheetFragment sheet = w.openSheet("Anna Berger");

        List<List<String>> pages = ContactsWorld.pages(sheet);
        assertTrue(pages.get(0).toString(), pages.get(0).containsAll(Arrays.asList("Mobile", "+436641111111")));
        assertTrue(pages.get(1).toString(), pages.get(1).containsAll(Arrays.asList("E-mail", "anna@berger-bau.example.at")));
        assertFalse(pages.get(1).contains("+436641111111"));

        View number = ContactsWorld.withText(ContactsWorld.screen(sheet), "+436641111111");
        while (number.getId() != R.id.list_item_contact_info) {
            number = (View) number.getParent();
        }
        number.performClick();
        Intent dial = w.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+436641111111", dial.getDataString());
    }

    /**
     * K8: the "Open Valvotra profile" row in the Contacts app opens the same sheet as the contacts
     * tab, for Anna (shares both sides) and Markus (business only), whom the phone also holds.
     */
    @Test
    public void contactsAppRowOpensTheSameSheetAsTheTab() throws Exception {
        for (State.User user : Arrays.asList(w.anna, w.markus)) {
            ContactDetailBottomSheetFragment fromTab = w.openSheet(user.firstname + " " + user.lastname);
            List<List<String>> pages = ContactsWorld.pages(fromTab);
            fromTab.dismiss();
            assertEquals(pages, ContactsWorld.pages(w.openSheetFromContactsApp(user.id)));
        }
    }

    /**
     * C2: Markus shares only business data; Max asks for the private side: the tab turns to
     * "requested", Markus gets the request, and the sheet opened again still says so.
     */
    @Test
    public void askingForALockedTabShowsItRequestedAlsoWhenOpenedAgain() throws Exception {
        ContactDetailBottomSheetFragment sheet = w.openSheet("Markus Huber");
        assertEquals(Arrays.asList(text(R.string.requestprivatetext), text(R.string.request_permission_button)),
                ContactsWorld.pages(sheet).get(0));
        ContactsWorld.screen(sheet).findViewById(R.id.buttonRequest).performClick();

        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Host.server().notifications(w.markus.id).isEmpty();
            }
        });
        State.Notification request = Host.server().notifications(w.markus.id).get(0);
        assertEquals(State.NOT_PERMISSION_REQUEST, request.notType);
        assertEquals(Long.valueOf(w.me.getUserID()), request.fromUserId);
        // The server notes the request before its answer reaches the phone.
        final ContactDetailBottomSheetFragment asked = sheet;
        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Arrays.asList(text(R.string.statusprivatetext)).equals(ContactsWorld.pages(asked).get(0));
            }
        });
        sheet.dismiss();
        Host.idle();

        sheet = w.openSheet("Markus Huber");
        assertEquals(Arrays.asList(text(R.string.statusprivatetext)), ContactsWorld.pages(sheet).get(0));
    }

    /**
     * C3: Max lets Anna see his business data only: the server stores it, and Anna's next update
     * sync brings his business entries without the private ones.
     */
    @Test
    public void changingWhatIShareReachesTheOtherSide() throws Exception {
        ContactDetailBottomSheetFragment sheet = w.openSheet("Anna Berger");
        ContactsWorld.screen(sheet).findViewById(R.id.action_permission).performClick();
        Host.idle();
        final Fragment dialog = w.activity().getSupportFragmentManager().findFragmentByTag("ContactPermissionDialog");
        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.getView().findViewById(R.id.button_positive).isEnabled();
            }
        });
        ((TabLayout) dialog.getView().findViewById(R.id.permission_selector_indicator)).getTabAt(1).select();
        dialog.getView().findViewById(R.id.button_positive).performClick();

        w.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.server().grant(w.me.getUserID(), w.anna.id) == 2;
            }
        });
        Answer update = new Answer();
        Valvotra.api().performUpdateSync(w.anna.id, Host.server().token(w.anna.id), update);
        BaseUserData max = null;
        for (BaseUserData user : ((SyncResponse) update.await()).getSyncaContacts()) {
            if (String.valueOf(w.me.getUserID()).equals(user.getItemID())) {
                max = user;
            }
        }
        assertEquals(2, max.getPermission());
        assertTrue(max.getPrivateContact() == null || max.getPrivateContact().isEmpty());
        assertEquals("max@muster.example.at", max.getBusinessContact().get(0).getValue());
    }

    /**
     * C4: Sophie hasn't answered yet; her sheet's reminder opens the mail app with the reminder
     * to the one address the phone holds. Thomas isn't on Valvotra; his sheet's invite action
     * opens the SMS app with the invitation to his one mobile number.
     */
    @Test
    public void sheetRemindsAPendingContactAndInvitesAnother() throws Exception {
        ContactDetailBottomSheetFragment sheet = w.openSheet("Sophie Bauer");
        ContactsWorld.screen(sheet).findViewById(R.id.pending_contact_reminder).performClick();

        Intent mail = w.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:sophie.bauer@example.at?subject=" + text(R.string.valvotra_reminder) + "&body="
                        + String.format(text(R.string.pending_contact_reminder_msg), "Sophie", "Max", "Muster"),
                Uri.decode(mail.getDataString()));

        sheet = w.openSheet("Thomas Gruber");
        ContactsWorld.screen(sheet).findViewById(R.id.action_invite).performClick();
        Intent sms = w.nextStarted();
        assertEquals("smsto:+436994444444", sms.getDataString());
        assertEquals(String.format(text(R.string.pending_contact_invite_msg), "Thomas", "Max", "Muster"),
                sms.getStringExtra("sms_body"));
    }

    /**
     * A contact without phone or mail cannot be invited: the list shows no invite button and the
     * sheet's invite action only says so.
     */
    @Test
    public void contactWithoutPhoneOrMailCannotBeInvited() throws Exception {
        assertEquals(View.GONE, w.row("Peter Steiner").findViewById(R.id.inviteNonValvotra).getVisibility());
        ContactDetailBottomSheetFragment sheet = w.openSheet("Peter Steiner");
        ContactsWorld.screen(sheet).findViewById(R.id.action_invite).performClick();

        assertEquals(text(R.string.pending_contact_cannot_send_reminder_error), ShadowToast.getTextOfLatestToast());
        assertNull(w.nextStarted());
    }

    /**
     * Asking for access without a connection shows the no-connection dialog and sends nothing;
     * asking a person who has left Valvotra in the meantime (the server refuses) leaves the
     * request page as it was and stores nothing.
     */
    @Test
    public void requestWithoutConnectionOrRefusedKeepsTheRequestPage() throws Exception {
        ContactDetailBottomSheetFragment sheet = w.openSheet("Markus Huber");
        w.goOffline();
        ContactsWorld.screen(sheet).findViewById(R.id.buttonRequest).performClick();
        Host.idle();
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(text(R.string.no_internet_dialog_title)));
        assertTrue(Host.server().notifications(w.markus.id).isEmpty());
        sheet.dismiss();
        Host.idle();

        w.goOnline();
        Answer deleted = new Answer();
        Valvotra.api().deleteAccount(w.markus.id, Host.server().token(w.markus.id), "secret", deleted);
        deleted.await();
        sheet = w.openSheet("Markus Huber");
        ContactsWorld.screen(sheet).findViewById(R.id.buttonRequest).performClick();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Host.idle();
        }

        assertEquals(Arrays.asList(text(R.string.requestprivatetext), text(R.string.request_permission_button)),
                ContactsWorld.pages(sheet).get(0));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(w.app)
                .contains(w.markus.id + ContactDetailBottomSheetFragment.PRIVATE_REQUEST_DONE));
    }
}
