/*
 * Each test signs a user in and puts profile entries, company invitations or group requests on the
 * server behind Host. It then drives the app's screens: a row in the Updates list starts
 * CompanyPermissionActivity, and the test presses its confirm, deny or cancel button. Results are
 * checked on screen and in what the server recorded: shares, notification statuses and a group's
 * company ids. Screens.settle and Screens.waitFor let posted work and replies finish before each
 * assertion. Host is started and stopped around every test, so server state does not carry from
 * one test to the next.
 */
package me.valvotra.swyncme.companies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import me.valvotra.swyncme.Answer;
import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.CompanyPermissionActivity;
import me.valvotra.swyncme.activites.GroupAdminActivity;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.fragments.sheets.CompanyDetailBottomSheetFragment;
import me.valvotra.swyncme.network.models.CompanyContactData;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.updates.Screens;
import stubhost.Host;
import stubserver.State;

/**
 * The company jobs (D1-D5, and J5 that leads to them): a company's invitation from the Updates
 * tab, sharing the details it asks for or declining, its sheet from the contacts tab, stopping
 * to share, and a company's request to see a group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CompaniesTest {

    /** Sport Berger asks for the mobile number and the mail, and the shoe size. */
    private static final String SPORT_BERGER = "2";

    /**
     * The signed-in user for the current test, set again in setUp; its user id and auth token go
     * into every server call.
     */
    private UserAuthData anna;

    @Before
    public void setUp() throws Exception {
        Host.start();
        anna = Screens.signIn();
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    /** Anna's profile holds a mobile number and a mail, verified when asked. */
    private void profile(boolean verified) throws Exception {
        // The entries are added on the server before Screens.firstSetup runs, so that whatever it
        // loads already includes them.
        Host.server().addEntry(anna.getUserID(), 1, "1", "+436641234567");
        Host.server().addEntry(anna.getUserID(), 1, "2", "anna@berger.example");
        if (verified) {
            // Without this, confirming stops at the verify-mail dialog, as
            // sharingNeedsAVerifiedMail shows.
            Host.server().verifyMail(anna.getUserID(), null);
        }
        Screens.firstSetup();
    }

    /** Opens the company's invitation from the Updates tab: its permission screen. */
    private CompanyPermissionActivity invitation(String companyId, String text) throws Exception {
        // The invitation is on the server before home is built, so the Updates list includes it.
        Host.server().inviteToCompany(companyId, anna.getUserID());
        HomeActivity home = Screens.home();
        return open(home, Screens.updates(home), text);
    }

    /** Taps the notification and opens the screen it asks for. */
    private static CompanyPermissionActivity open(HomeActivity home, RecyclerView updates, String text) {
        // get returns the activity that setup brought up; settle then lets its loading finish
        // before the caller reads any view.
        CompanyPermissionActivity screen = screen(home, updates, text).get();
        Screens.settle(screen);
        return screen;
    }

    /** As open, and then the phone is turned: the screen is made anew. */
    private static CompanyPermissionActivity turned(HomeActivity home, RecyclerView updates, String text) {
        ActivityController<CompanyPermissionActivity> screen = screen(home, updates, text);
        // recreate destroys the activity and builds a new one from the same intent, as a rotation
        // does; screen.get() is called again afterwards so the new instance is returned, not the
        // old one.
        screen.recreate();
        Screens.settle(screen.get());
        return screen.get();
    }

    private static ActivityController<CompanyPermissionActivity> screen(HomeActivity home, RecyclerView updates, String text) {
        Screens.settle(home);
        // The click only records the start request, so the test reads that intent and builds the
        // activity from it itself.
        Screens.row(updates, text).performClick();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        // Both company invitations and group requests must carry EXTRA_REQUEST set to true, or the
        // helper fails here.
        assertTrue(next.getBooleanExtra(CompanyPermissionActivity.EXTRA_REQUEST, false));
        return Robolectric.buildActivity(CompanyPermissionActivity.class, next).setup();
    }

    /** Anna's group Climbing, with no members yet; returns its id. */
    private String climbing() throws Exception {
        // The group is created through the app's Api with the user's token; the GroupData that
        // await returns carries the item id that later group requests use.
        GroupData climbing = new GroupData();
        climbing.setTitle("Climbing");
        climbing.setMemberDataList(Collections.<ApiModel>emptyList());
        Answer answer = new Answer();
        Valvotra.api().createGroup(climbing, anna.getUserID(), anna.getAuthToken(), answer);
        return ((GroupData) answer.await()).getItemID();
    }

    private static void answerShoeSize(CompanyPermissionActivity screen, String size) {
        // Tapping the custom field row opens an input dialog, found under the tag "dialog" only
        // after settle has run its fragment transaction.
        RecyclerView custom = screen.findViewById(R.id.recyclerView_company_fields);
        Screens.row(custom, "Shoe size").performClick();
        Screens.settle(screen);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) dialog.getView().findViewById(R.id.titleValue)).setText(size);
        dialog.getView().findViewById(R.id.buttonAdd).performClick();
        Screens.settle(screen);
    }

    private JsonObject shared(String companyId) {
        // Null when the user shares nothing with that company; the decline, stop and
        // missing-detail tests rely on this.
        return Host.server().company(companyId).shared.get(anna.getUserID());
    }

    @Test
    public void sharingWithAnInvitingCompanySendsWhatItAsksFor() throws Exception {
        profile(true);
        final CompanyPermissionActivity screen = invitation(SPORT_BERGER, "Sport Berger would like to connect with you");
        // The row texts are also the assertion message, so a failure shows what the list held.
        String rows = Screens.rows((RecyclerView) screen.findViewById(R.id.recyclerView_company_contacts));
        assertTrue(rows, rows.contains("+436641234567") && rows.contains("anna@berger.example"));

        // The custom answer is given before the terms box is ticked;
        // sharingNeedsEveryAskedDetailEveryAnswerAndTheTerms shows that confirming is refused
        // while the answer is missing.
        answerShoeSize(screen, "42");
        ((CheckBox) screen.findViewById(R.id.agb_checkbox)).setChecked(true);
        screen.findViewById(R.id.btn_confirm).performClick();
        // Confirming finishes asynchronously; waitFor polls until the screen closes itself.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("Your data has been shared.", ShadowToast.getTextOfLatestToast());
        JsonObject shared = shared(SPORT_BERGER);
        assertTrue(shared.toString(), shared.get("contact_infos").toString().contains("+436641234567"));
        assertTrue(shared.toString(), shared.get("contact_infos").toString().contains("anna@berger.example"));
        // The one custom answer is the first item of custom_infos.
        assertEquals("42", shared.getAsJsonArray("custom_infos").get(0).getAsJsonObject().get("value").getAsString());
        // Sharing also marks the invitation's notification approved; index 0 is the user's only
        // notification here.
        assertEquals(State.STATUS_APPROVED, Host.server().notifications(anna.getUserID()).get(0).status);
    }

    /**
     * Anna shares with Sport Berger (through the app's route, as the permission screen does); her
     * first sync brings the company to the contacts tab, where she opens its sheet.
     */
    private CompanyDetailBottomSheetFragment sheetFromContacts(HomeActivity[] homeOut) throws Exception {
        profile(true);
        // The share is made directly through allowCompanyConnection, with one custom answer for
        // the field whose item id is "201", as the permission screen would send it.
        CompanyContactData data = new CompanyContactData();
        ContactInfoData shoeSize = new ContactInfoData();
        TitleData field = new TitleData();
        field.setItemID("201");
        shoeSize.setContactType(field);
        shoeSize.setValue("41");
        data.setCustom(Collections.singletonList(shoeSize));
        Answer answer = new Answer();
        Valvotra.api().allowCompanyConnection(anna.getUserID(), anna.getAuthToken(), SPORT_BERGER, data, true, answer);
        assertEquals("ok", answer.await());
        // The sync runs after sharing, so the company is among the contacts when home opens.
        Screens.firstSetup();

        final HomeActivity home = Screens.home();
        homeOut[0] = home;
        final RecyclerView contacts = home.findViewById(R.id.recyclerView);
        // The company row appears only after the sync's reply arrives; settling inside the poll
        // lets the list bind its rows again on each check.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Screens.settle(home);
                return Screens.row(contacts, "Sport Berger") != null;
            }
        });
        Screens.row(contacts, "Sport Berger").performClick();
        Screens.settle(home);
        CompanyDetailBottomSheetFragment sheet = null;
        // Keeps the last matching fragment; if none was added, null is returned and the caller's
        // first getView call throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof CompanyDetailBottomSheetFragment) {
                sheet = (CompanyDetailBottomSheetFragment) f;
            }
        }
        return sheet;
    }

    @Test
    public void aCompanyIShareWithOpensFromTheContactsTabWithItsDetails() throws Exception {
        // A one-element array so the helper can hand back the home activity along with the sheet.
        HomeActivity[] home = new HomeActivity[1];
        CompanyDetailBottomSheetFragment sheet = sheetFromContacts(home);
        // containsAll ignores order and any other texts in the sheet.
        List<String> texts = Host.texts(sheet.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Sport Berger", "Running and climbing gear.",
                "+43316123456", "shop@sportberger.example.com", "Hauptplatz 3, 8010 Graz",
                "http://shop.sportberger.example.com", "You share data with this company.")));
    }

    @Test
    public void theSheetsPictureOpensWhatIShareToUpdateIt() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        CompanyDetailBottomSheetFragment sheet = sheetFromContacts(home);
        sheet.getView().findViewById(R.id.imageviewCompanyPicture).performClick();
        Intent next = Shadows.shadowOf(home[0]).getNextStartedActivity();
        // The picture's click starts the permission screen in update mode: the confirm button
        // reads as an update and deny is hidden.
        final CompanyPermissionActivity screen = Robolectric.buildActivity(CompanyPermissionActivity.class, next).setup().get();
        Screens.settle(screen);
        assertEquals("Update data", ((TextView) screen.findViewById(R.id.btn_confirm)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_deny).getVisibility());

        answerShoeSize(screen, "43");
        ((CheckBox) screen.findViewById(R.id.agb_checkbox)).setChecked(true);
        screen.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The new answer replaces the 41 sent in sheetFromContacts.
        assertEquals("43", shared(SPORT_BERGER).getAsJsonArray("custom_infos").get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void stoppingToShareEndsTheConnection() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        final CompanyDetailBottomSheetFragment sheet = sheetFromContacts(home);
        // Opens a confirmation dialog, found by the same "dialog" tag once home has settled.
        sheet.getView().findViewById(R.id.share_pref).performClick();
        Screens.settle(home[0]);
        DialogFragment dialog = (DialogFragment) home[0].getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(Host.texts(dialog.getView()).contains("Do you want to stop sharing your data with Sport Berger?"));
        dialog.getView().findViewById(R.id.permission_set).performClick();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The result arrives asynchronously; its toast is the signal to stop waiting.
                return "You no longer share your data with Sport Berger.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Screens.settle(home[0]);
        // The same sheet instance is checked, so it has to update in place without being reopened.
        assertTrue(Host.texts(sheet.getView()).contains("You do not share data with this company."));
        assertNull(shared(SPORT_BERGER));
    }

    @Test
    public void aCompanyAllowedIntoMyGroupIsListedInItsManagement() throws Exception {
        String groupId = climbing();
        Screens.firstSetup();
        // Two companies ask to join the same group; the test confirms one and cancels the other.
        Host.server().inviteGroupByCompany("1", groupId);
        Host.server().inviteGroupByCompany("3", groupId);

        HomeActivity home = Screens.home();
        RecyclerView updates = Screens.updates(home);
        final CompanyPermissionActivity screen = open(home, updates, "Hotel Alpenblick would like to join your group Climbing");
        List<String> texts = Host.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Hotel Alpenblick wants access to the group Climbing."));
        screen.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(finished(screen));
        // Refreshes home before the second request is opened from the same Updates list.
        Screens.pull(home, (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh));
        final CompanyPermissionActivity refused = open(home, updates, "Donauhof Bakery would like to join your group Climbing");
        refused.findViewById(R.id.btn_cancel).performClick();
        Screens.waitFor(finished(refused));
        // Only the confirmed company's id remains in the group's company ids; the cancelled one
        // was never added.
        assertEquals(Collections.singleton("1"), Host.server().groupsOf(anna.getUserID()).get(0).companyIds);

        GroupAdminActivity management = Robolectric.buildActivity(GroupAdminActivity.class,
                GroupAdminActivity.openGroupAdminIntent(home, groupId, true)).setup().get();
        Screens.settle(management);
        texts = Host.texts(management.findViewById(R.id.recyclerView_company_contacts));
        assertTrue(texts.toString(), texts.contains("Hotel Alpenblick") && !texts.contains("Donauhof Bakery"));
    }

    /** J5 and D5 on a turned phone: each screen is made anew with its company and group, and still answers. */
    @Test
    public void companyScreensStayWhenThePhoneIsTurned() throws Exception {
        String groupId = climbing();
        profile(true);
        // One company invitation and one group request, so both kinds of permission screen are
        // rebuilt.
        Host.server().inviteToCompany(SPORT_BERGER, anna.getUserID());
        Host.server().inviteGroupByCompany("1", groupId);
        HomeActivity home = Screens.home();
        RecyclerView updates = Screens.updates(home);

        CompanyPermissionActivity invitation = turned(home, updates, "Sport Berger would like to connect with you");
        // The contact rows are filled again after recreation, so the rebuilt screen reloads its
        // company data.
        String rows = Screens.rows((RecyclerView) invitation.findViewById(R.id.recyclerView_company_contacts));
        assertTrue(rows, rows.contains("anna@berger.example"));
        CompanyPermissionActivity group = turned(home, updates, "Hotel Alpenblick would like to join your group Climbing");
        group.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(finished(group));
        // Confirming on the rebuilt screen still reaches the server and adds the company to the
        // group.
        assertEquals(Collections.singleton("1"), Host.server().groupsOf(anna.getUserID()).get(0).companyIds);
    }

    /**
     * The same finish check that other tests write inline, for reuse.
     */
    private static Callable<Boolean> finished(final CompanyPermissionActivity screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        };
    }

    @Test
    public void sharingNeedsAVerifiedMail() throws Exception {
        profile(false);
        final CompanyPermissionActivity screen = invitation(SPORT_BERGER, "Sport Berger would like to connect with you");
        answerShoeSize(screen, "42");
        ((CheckBox) screen.findViewById(R.id.agb_checkbox)).setChecked(true);
        screen.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The alert appears asynchronously, after the app has learned that the mail is not
                // verified.
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        Screens.settle(screen);
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Host.texts(verify.getWindow().getDecorView()).contains("Verify your email"));
        // Confirm stays disabled, nothing is shared and the invitation stays pending while the
        // mail is unverified.
        assertFalse(screen.findViewById(R.id.btn_confirm).isEnabled());
        assertNull(shared(SPORT_BERGER));
        assertEquals(State.STATUS_PENDING, Host.server().notifications(anna.getUserID()).get(0).status);

        // The neutral button closes the permission screen without sharing.
        verify.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Screens.settle(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sharingNeedsEveryAskedDetailEveryAnswerAndTheTerms() throws Exception {
        profile(true);
        // Three invitations in the one Updates list; each is opened in turn, and each shows a
        // different reason for refusal.
        Host.server().inviteToCompany("1", anna.getUserID());
        Host.server().inviteToCompany(SPORT_BERGER, anna.getUserID());
        Host.server().inviteToCompany("3", anna.getUserID());
        HomeActivity home = Screens.home();
        RecyclerView updates = Screens.updates(home);

        // Hotel Alpenblick asks for an address, which Anna's profile lacks.
        CompanyPermissionActivity screen = open(home, updates, "Hotel Alpenblick would like to connect with you");
        ((CheckBox) screen.findViewById(R.id.agb_checkbox)).setChecked(true);
        screen.findViewById(R.id.btn_confirm).performClick();
        // The missing-field toast appears right after the click, with no wait.
        assertEquals("Address is missing", ShadowToast.getTextOfLatestToast());
        // Confirm stays enabled after a refusal, so the user can fix the missing detail and try
        // again.
        assertTrue(screen.findViewById(R.id.btn_confirm).isEnabled());

        screen = open(home, updates, "Sport Berger would like to connect with you");
        ((CheckBox) screen.findViewById(R.id.agb_checkbox)).setChecked(true);
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Shoe size is missing", ShadowToast.getTextOfLatestToast());

        screen = open(home, updates, "Donauhof Bakery would like to connect with you");
        // The terms box is left unticked here, so this is the only check that fails.
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Please accept the terms and conditions.", ShadowToast.getTextOfLatestToast());
        Screens.settle(screen);
        assertFalse(screen.isFinishing());
        // No refusal reached the server: none of the three companies holds a share.
        for (String company : Arrays.asList("1", SPORT_BERGER, "3")) {
            assertNull(shared(company));
        }
    }

    @Test
    public void denyingAnInvitingCompanyDeclinesItsInvitation() throws Exception {
        profile(true);
        final CompanyPermissionActivity screen = invitation(SPORT_BERGER, "Sport Berger would like to connect with you");
        // Deny declines the invitation rather than only closing the screen.
        screen.findViewById(R.id.btn_deny).performClick();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The notification is marked declined and nothing is shared.
        assertEquals(State.STATUS_DECLINED, Host.server().notifications(anna.getUserID()).get(0).status);
        assertNull(shared(SPORT_BERGER));
    }
}
