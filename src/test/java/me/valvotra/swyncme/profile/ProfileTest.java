package me.valvotra.swyncme.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import me.valvotra.swyncme.Answer;
import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Session;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.activites.IntroActivity;
import me.valvotra.swyncme.activites.OnboardingActivity;
import me.valvotra.swyncme.activites.QRCodeActivity;
import me.valvotra.swyncme.activites.SettingsActivity;
import me.valvotra.swyncme.activites.SplashActivity;
import me.valvotra.swyncme.fragments.ProfileFragment;
import me.valvotra.swyncme.fragments.SettingsFragment;
import me.valvotra.swyncme.helpers.FcmRegistrationInitiator;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.SyncResponse;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.services.SetupService;

import stubhost.Host;
import stubserver.State;

/**
 * The profile tab and the settings (jobs G1-G9, H1-H6, K11, K12): each change is made on the
 * screen, reaches the backend stand-in, comes back in its answer and is written to the phone's
 * "Me" contact; then the error paths the dialogs check.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * me, home and homeScreen are set by openProfile and settingsScreen by openSettings, so
     * helpers such as server() and profile() need one of those to run first.
     */
    private Application app;
    private UserAuthData me;
    private HomeActivity home;
    private ActivityController<HomeActivity> homeScreen;
    private ActivityController<SettingsActivity> settingsScreen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.start();
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    /**
     * Anna (a private mail, company Acme) has signed in and passed the first setup (the setup
     * service writes her "Me" contact, as the permission screen starts it) and the onboarding; the
     * app starts from its launcher and she taps the profile tab.
     */
    private void openProfile() throws Exception {
        // Signs in and keeps the auth data whose user id server() and seenBy() look up.
        me = Session.login("+436641234567", "Anna", "Berger");
        // A mail entry so the private details page is not empty; tests find it again by its value.
        Host.server().addEntry(me.getUserID(), 1, "2", "anna@example.org");
        server().company = "Acme";
        // Granted before the setup service runs, so it can write the "Me" contact and the sync
        // settings, and so the camera and storage steps of the picture test need no prompt.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_SYNC_SETTINGS, Manifest.permission.WRITE_SYNC_SETTINGS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The service is started directly and the test polls its success flag, because it finishes
        // asynchronously.
        app.startService(new Intent(app, SetupService.class));
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SetupService.SUCCESS_SETUP_FLAG, false);
            }
        });
        // With onboarding marked done, the splash screen forwards straight to the home screen,
        // which the next assertion checks.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(OnboardingActivity.SUCCESS_ONBOARDING_FLAG, true).apply();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // HomeActivity is built from the exact intent the splash started, so any extras the splash
        // passed reach it.
        homeScreen = Robolectric.buildActivity(HomeActivity.class, next).setup();
        home = homeScreen.get();
        Host.idle();
        ((AHBottomNavigation) home.findViewById(R.id.navigation)).setCurrentItem(3);
        Host.idle();
    }

    private View profile() {
        // The profile fragment is found by its tag each time, so a recreated activity's new
        // fragment is used; it must be attached, otherwise getView is called on null.
        return home.getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG).getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private void click(View root, int id) {
        // Idling before and after the click lets pending layout and posted work finish, so the
        // click hits a laid-out view and its effects have run.
        Host.idle();
        root.findViewById(id).performClick();
        Host.idle();
    }

    private void selectTab(int position) {
        ((TabLayout) profile().findViewById(R.id.sliding_tabs)).getTabAt(position).select();
        Host.idle();
    }

    private DialogFragment dialog(String tag) {
        Host.idle();
        // Fails the test, naming the tag, when no dialog with that tag is attached to the home
        // screen.
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag, dialog);
        return dialog;
    }

    private List<String> shown() {
        return Host.texts(profile());
    }

    private void waitFor(final Callable<Boolean> condition) throws Exception {
        Host.waitUntil(condition);
    }

    private Callable<Boolean> gone(final String tag) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the fragment with the tag has left the home screen's manager, meaning
                // the dialog was dismissed after its save or delete finished.
                return home.getSupportFragmentManager().findFragmentByTag(tag) == null;
            }
        };
    }

    /** The phone's "Me" contact: "account type|mimetype|data1" of every data row. */
    private List<String> meRows() {
        List<String> rows = new ArrayList<>();
        // Profile data rows are formatted as account type, mimetype with the
        // "vnd.android.cursor.item/" prefix removed, and data1; an email row becomes
        // "type|email_v2|address", and a missing data1 joins as the text "null".
        Uri uri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        Cursor c = app.getContentResolver().query(uri, new String[]{ContactsContract.RawContacts.ACCOUNT_TYPE,
                ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1}, null, null, null);
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "|" + c.getString(1).replace("vnd.android.cursor.item/", "") + "|" + c.getString(2));
        }
        c.close();
        return rows;
    }

    /** The row of a list that shows the text, laid out as the screen would. */
    private View row(RecyclerView list, String shownText) {
        // Rows here are laid out by hand: width exactly 720, height at most 2000, then layout, so
        // the list creates its children; only rows fitting in that height can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(shownText)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists every text the list shows, to tell which row was missing.
        throw new AssertionError(shownText + " not in " + Host.texts(list));
    }

    private RecyclerView details() {
        // The details list is looked up inside the view pager, so it is the one of the page that
        // is currently shown.
        return (RecyclerView) ((ViewPager) profile().findViewById(R.id.viewpager)).findViewById(R.id.recyclerView_profile_details);
    }

    private State.Entry entry(String value) {
        for (State.Entry e : server().entries) {
            if (value.equals(e.value)) {
                return e;
            }
        }
        return null;
    }

    /** Taps a menu item of the profile's toolbar (the action bar); false when it is hidden. */
    private boolean menu(int id) {
        Toolbar toolbar = profile().findViewById(R.id.toolbar);
        // A hidden item is not triggered; the false result lets tests assert that the item is
        // hidden.
        if (!toolbar.getMenu().findItem(id).isVisible()) {
            return false;
        }
        // performIdentifierAction runs the item's handler as a tap would; idling lets the started
        // activity be recorded.
        toolbar.getMenu().performIdentifierAction(id, 0);
        Host.idle();
        return true;
    }

    private String nextStarted() {
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        // Returns null when nothing was started, the class name for an explicit component, and
        // otherwise the intent's text, as for URL or chooser intents.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.toString();
    }

    /** The settings screen, opened from the profile's menu. */
    private SettingsActivity openSettings() throws Exception {
        openProfile();
        // Clears the intents started so far, such as the splash's, so the next one read is the
        // menu's.
        Shadows.shadowOf(app).clearNextStartedActivities();
        assertTrue(menu(R.id.menu_settings));
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        settingsScreen = Robolectric.buildActivity(SettingsActivity.class, next).setup();
        SettingsActivity settings = settingsScreen.get();
        Host.idle();
        return settings;
    }

    private void tapSetting(SettingsActivity settings, String title) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentByTag("settingsfragment");
        Host.idle();
        // Preferences are matched by their shown title through the same layout-and-scan as other
        // lists.
        row(fragment.getListView(), title).performClick();
        Host.idle();
    }

    /** Answers the open alert dialog as the person taps one of its buttons. */
    private void answer(int button) {
        Host.idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Host.idle();
    }

    private int notificationsShown() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts the notifications posted to the shadow notification manager, used to see whether
        // a push was shown.
        return Shadows.shadowOf(manager).size();
    }

    /** The result an activity started for a result hands back to the profile. */
    private void returnResult(Activity started) {
        // Delivers to the home screen the result the started activity set, together with its
        // original intent, as onActivityResult would on a phone.
        Shadows.shadowOf(home).receiveResult(started.getIntent(),
                Shadows.shadowOf(started).getResultCode(), Shadows.shadowOf(started).getResultIntent());
        Host.idle();
    }

    /** The last activity the app started for a result, built and shown as the phone would. */
    private <T extends Activity> T startedForResult(Class<T> type) {
        // Takes the next start-for-result from the home screen, checks it targets the expected
        // activity and builds that activity from the same intent.
        Intent intent = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** What another user's phone gets on its next update sync about me. */
    private BaseUserData seenBy(long otherId) throws Exception {
        Answer answer = new Answer();
        Valvotra.api().performUpdateSync(otherId, Host.server().token(otherId), answer);
        for (BaseUserData user : ((SyncResponse) answer.await()).getSyncaContacts()) {
            // Item ids are strings, so the signed-in user's numeric id is compared as text; null
            // is returned when that user is not among the synced contacts.
            if (String.valueOf(me.getUserID()).equals(user.getItemID())) {
                return user;
            }
        }
        return null;
    }

    /** The "Me" contact's avatar column (SYNC2: "private;business" URLs) of its live raw contact. */
    private String meAvatars() {
        Cursor c = app.getContentResolver().query(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI,
                new String[]{ContactsContract.RawContacts.SYNC2}, ContactsContract.RawContacts.DELETED + " = 0", null, null);
        String avatars = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return avatars;
    }

    private void offline() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app's connectivity checks see the phone as offline.
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
    }

    private State.User server() {
        return Host.server().user(me.getUserID());
    }

    @Test
    public void g1ViewMyProfile() throws Exception {
        openProfile();
        List<String> texts = shown();
        // The title shows first and last name together, and the private page shows the mail entry
        // added in openProfile.
        assertEquals("Anna Berger", text(profile(), R.id.contact_detail_title));
        assertTrue(texts.contains("anna@example.org"));
        // Tab index 1 is the business page, whose first line shows the company.
        selectTab(1);
        assertEquals("Acme", text(profile(), R.id.line1));
    }

    @Test
    public void g2EditMyName() throws Exception {
        openProfile();
        // A second account that is given a grant value on the signed-in user, so its update sync
        // includes that user for seenBy below.
        long markus = Host.server().createUser("+436641112223", "Markus", "Huber").id;
        server().grants.put(markus, 3);
        click(profile(), R.id.contact_detail_title);
        View d = dialog("modifynamedialog").getView();
        assertEquals("Anna", text(d, R.id.editFirstName));
        type(d, R.id.editFirstName, "Annabel");
        click(d, R.id.buttonSave);
        waitFor(gone("modifynamedialog"));
        assertEquals("Annabel Berger", text(profile(), R.id.contact_detail_title));
        assertEquals("Annabel", server().firstname);
        assertTrue(meRows().contains("valvotra.us|name|Annabel Berger"));
        // The new first name reaches the other user's next update sync too, not only the profile
        // itself.
        assertEquals("Annabel", seenBy(markus).getFirstname());
    }

    @Test
    public void g3EditMyBirthday() throws Exception {
        openProfile();
        click(profile(), R.id.line1);
        DatePickerDialog picker = (DatePickerDialog) dialog("modifybirthdaydialog").getDialog();
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "5.3.1990".equals(server().birthday) && "Mar 5, 1990".equals(text(profile(), R.id.line1))
                        && meRows().contains("valvotra.us|contact_event|5.3.1990");
            }
        });
        assertEquals("Mar 5, 1990", text(profile(), R.id.line1));
        assertTrue(meRows().contains("valvotra.us|contact_event|5.3.1990"));
    }

    @Test
    public void g4CompanyAndPosition() throws Exception {
        openProfile();
        selectTab(1);
        click(profile(), R.id.line1);
        View d = dialog("modifyorganizationdialog").getView();
        assertEquals("Acme", text(d, R.id.editCompany));
        // Both fields are saved together by one tap on save.
        type(d, R.id.editCompany, "Bolt GmbH");
        type(d, R.id.editPosition, "Engineer");
        click(d, R.id.buttonSave);
        waitFor(gone("modifyorganizationdialog"));
        assertEquals("Bolt GmbH", text(profile(), R.id.line1));
        assertEquals("Engineer", text(profile(), R.id.line2));
        assertEquals("Engineer", server().position);
        assertTrue(meRows().contains("valvotra.us|organization|Bolt GmbH"));

        // A long click on the company line opens the delete dialog for that detail.
        profile().findViewById(R.id.line1).performLongClick();
        View del = dialog("delete_profile_detail_dialog").getView();
        click(del, R.id.delete);
        waitFor(gone("delete_profile_detail_dialog"));
        assertNull(server().company);
        assertNull(server().position);
        assertEquals("No company entered", text(profile(), R.id.line1));
        assertEquals("No position entered", text(profile(), R.id.line2));
        // The "Me" contact keeps an organization row whose data1 is null, which meRows writes as
        // the text "null".
        assertTrue(meRows().contains("valvotra.us|organization|null"));
    }

    @Test
    public void g5AddADetailFromTheEmptyBusinessPage() throws Exception {
        openProfile();
        selectTab(1);
        // openProfile adds no business entry, so the business page starts with its empty-state
        // text and its own add button.
        assertTrue(shown().contains("You have not added any business details yet."));
        click(profile(), R.id.profile_empty_add_detail);
        View d = dialog("dialog").getView();
        // The type chosen from the list decides how the entered value is checked and stored.
        row((RecyclerView) d.findViewById(R.id.recyclerView), "Mobile").performClick();
        type(d, R.id.titleValue, "+431234567");
        click(d, R.id.buttonAdd);
        waitFor(gone("dialog"));
        assertEquals(2, entry("+431234567").category);
        assertEquals("1", entry("+431234567").typeId);
        assertTrue(shown().contains("+431234567"));
        assertFalse(shown().contains("You have not added any business details yet."));
        // The number also reaches the "Me" contact as a phone row.
        assertTrue(meRows().contains("valvotra.us|phone_v2|+431234567"));
    }

    @Test
    public void g6EditAndDeleteADetail() throws Exception {
        openProfile();
        // A tap on a detail row opens its edit dialog, a long click its delete dialog.
        row(details(), "anna@example.org").performClick();
        View d = dialog("modifydialog").getView();
        assertEquals("anna@example.org", text(d, R.id.titleValue));
        type(d, R.id.titleValue, "anna@work.example.org");
        click(d, R.id.buttonSave);
        waitFor(gone("modifydialog"));
        assertNotNull(entry("anna@work.example.org"));
        assertTrue(shown().contains("anna@work.example.org"));
        assertTrue(meRows().contains("valvotra.us|email_v2|anna@work.example.org"));

        row(details(), "anna@work.example.org").performLongClick();
        View del = dialog("deletedialog").getView();
        click(del, R.id.deleteText);
        waitFor(gone("deletedialog"));
        assertTrue(server().entries.isEmpty());
        assertFalse(shown().contains("anna@work.example.org"));
        assertTrue(shown().contains("You have not added any private details yet."));
        assertFalse(meRows().contains("valvotra.us|email_v2|anna@work.example.org"));
    }

    /** G6 on a turned phone: the open edit dialog closes and the detail stays as it was. */
    @Test
    public void anOpenDetailDialogClosesWhenThePhoneIsTurned() throws Exception {
        openProfile();
        row(details(), "anna@example.org").performClick();
        dialog("modifydialog");
        // recreate builds a new activity instance, as on a configuration change; home is
        // reassigned because the old instance is gone.
        homeScreen.recreate();
        home = homeScreen.get();
        waitFor(gone("modifydialog"));
        assertNotNull(entry("anna@example.org"));
    }

    /**
     * K11: the place typed into the picker comes back from the place-details lookup as street,
     * number, postcode and city, in a new address (G5) and, with a country, in an edited one (G6).
     */
    @Test
    public void k11AddressPickerFillsTheAddressParts() throws Exception {
        openProfile();
        click(profile(), R.id.profile_add_detail);
        View d = dialog("dialog").getView();
        row((RecyclerView) d.findViewById(R.id.recyclerView), "Address").performClick();
        Host.idle();
        // Choosing the address type swaps the single value field for the address fields.
        assertEquals(View.VISIBLE, d.findViewById(R.id.detail_input_address_container).getVisibility());

        // The address type opens the picker at once; the person types a place and picks it.
        pick("Herrengasse 16, 8010 Graz");
        // The fields are read in the order street, number, postcode, city.
        assertEquals(Arrays.asList("Herrengasse", "16", "8010", "Graz"), addressParts(d));
        click(d, R.id.buttonAdd);
        waitFor(gone("dialog"));
        JsonObject location = entry("Herrengasse 16, 8010 Graz").location;
        assertEquals(Arrays.asList("Herrengasse", "16", "8010", "Graz"), Arrays.asList(location.get("address").getAsString(),
                location.get("nr").getAsString(), location.get("zip").getAsString(), location.get("city").getAsString()));

        // Editing it: the search button opens the picker with the address; another place is picked.
        row(details(), "Herrengasse 16, 8010 Graz").performClick();
        View edit = dialog("modifydialog").getView();
        // When editing, the search button opens the picker again.
        click(edit, R.id.address_google_search);
        pick("Hauptplatz 3, 8010 Graz, Austria");
        assertEquals(Arrays.asList("Hauptplatz", "3", "8010", "Graz"), addressParts(edit));
        click(edit, R.id.buttonSave);
        waitFor(gone("modifydialog"));
        // The stored value is found without the country, even though the picked place carried one.
        assertEquals("Hauptplatz", entry("Hauptplatz 3, 8010 Graz").location.get("address").getAsString());
    }

    /** Types the place into the picker the app opened, picks it and waits for its details. */
    private void pick(String place) throws Exception {
        // The picker is the activity the app started for a result; it is built from that intent so
        // the test can type into it.
        PlaceAutocompleteActivity picker = startedForResult(PlaceAutocompleteActivity.class);
        ((EditText) picker.findViewById(android.R.id.edit)).setText(place);
        picker.findViewById(android.R.id.button1).performClick();
        // The picker's result goes back to the home screen, which then looks up the place details
        // behind a progress dialog.
        returnResult(picker);
        // Waiting for the progress dialog to go means the address fields have been filled.
        waitFor(new ProgressDialogGone());
    }

    private List<String> addressParts(View dialog) {
        return Arrays.asList(text(dialog, R.id.address_input_street), text(dialog, R.id.address_input_streetnumber),
                text(dialog, R.id.address_input_postal), text(dialog, R.id.address_input_city));
    }

    /** The picker's detail lookup shows a progress dialog until it has run. */
    private static final class ProgressDialogGone implements Callable<Boolean> {
        @Override
        public Boolean call() {
            android.app.Dialog latest = ShadowDialog.getLatestDialog();
            // Also true when no dialog is showing, or when the latest dialog is another kind, so
            // the wait ends at once if no progress dialog appeared.
            return !(latest instanceof android.app.ProgressDialog) || !latest.isShowing();
        }
    }

    @Test
    public void g7AndK12BusinessPictureIsPickedCroppedAndUploaded() throws Exception {
        openProfile();
        selectTab(1);
        // Earlier starts are cleared so the next start-for-result read is the picture chooser.
        Shadows.shadowOf(home).clearNextStartedActivities();
        // The phone has a camera app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Without a matching activity the capture intent would not resolve; registering one lets
        // the app offer the camera in its chooser.
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(profile(), R.id.avatar);
        // Camera and storage are granted, so the chooser (request 17) opens at once; the person
        // takes a 300x200 photo, which the camera writes where the app asked.
        Intent chooser = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        // The capture intent is the first of the chooser's initial intents; its EXTRA_OUTPUT URI
        // is where the app expects the photo.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(new File(photo.getPath()));
        // A 300x200 JPEG at quality 90 is written to that path, standing for the photo the camera
        // took.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data intent, so the app has to read the photo from the file it
        // asked for.
        Shadows.shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, null);
        Host.idle();

        CropImageActivity crop = startedForResult(CropImageActivity.class);
        // The crop activity's confirm button ends the crop, and its result is handed back to the
        // home screen.
        crop.findViewById(android.R.id.button1).performClick();
        returnResult(crop);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The business part is missing while SYNC2 ends in ";null", so the wait ends only
                // once the business URL has been written.
                return meAvatars() != null && !meAvatars().endsWith(";null");
            }
        });
        // Only the business avatar is set, because the picture was picked on the business page.
        assertNotNull(server().avatarBusiness);
        assertNull(server().avatarPrivate);
        // Index 1 of the semicolon-split value is the business URL.
        String business = meAvatars().split(";")[1];
        InputStream in = new URL(business).openStream();
        BufferedImage uploaded = ImageIO.read(in);
        in.close();
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
        // The crop is square: a 300x200 photo gives a 200x200 upload, so width equals height and
        // both are 200.
        assertEquals(200, uploaded.getHeight());
    }

    @Test
    public void g8AndG9QrCodeAndSettingsFromTheMenu() throws Exception {
        openProfile();
        Shadows.shadowOf(app).clearNextStartedActivities();
        assertTrue(menu(R.id.menu_settings));
        // The settings item is visible at once and starts the settings activity.
        assertEquals(SettingsActivity.class.getName(), nextStarted());

        // Without a QR link (none stored yet) the QR item is hidden.
        assertFalse(menu(R.id.menu_show_qr));
        // The sign-in stores the link (A3); the menu is made again when the profile opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("QR_URL", me.getUserData().getQrlink()).apply();
        home.invalidateOptionsMenu();
        Host.idle();
        assertTrue(menu(R.id.menu_show_qr));
        assertEquals(QRCodeActivity.class.getName(), nextStarted());
    }

    @Test
    public void h1PushOffAndOn() throws Exception {
        SettingsActivity settings = openSettings();
        // The device registers for pushes at sign-in (A3); messages then arrive and show.
        new FcmRegistrationInitiator(settings);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A message is sent on every poll until one is delivered, because messages sent
                // before registration finishes are not delivered.
                Host.server().sendInfo(me.getUserID(), "Hello", null);
                return Host.deliverPushes() > 0;
            }
        });
        // The count after the first delivered message is the base for the checks below.
        int shown = notificationsShown();
        assertTrue(shown > 0);

        tapSetting(settings, "Notifications");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server().push && !SettingsFragment.pushPreference(app);
            }
        });
        assertFalse(SettingsFragment.pushPreference(app));
        Host.server().sendInfo(me.getUserID(), "Are you there?", null);
        Host.deliverPushes();
        // While off, the new message adds no notification.
        assertEquals(shown, notificationsShown());

        tapSetting(settings, "Notifications");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server().push && SettingsFragment.pushPreference(app);
            }
        });
        assertTrue(SettingsFragment.pushPreference(app));
        Host.server().sendInfo(me.getUserID(), "Welcome back", null);
        // Once on again, exactly one message is delivered and one notification is added.
        assertEquals(1, Host.deliverPushes());
        assertEquals(shown + 1, notificationsShown());
    }

    /** H1: the settings are closed before the server has answered the switch. */
    @Test
    public void pushAnsweredAfterTheSettingsClosed() throws Exception {
        SettingsActivity settings = openSettings();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentByTag("settingsfragment");
        row(fragment.getListView(), "Notifications").performClick();
        settingsScreen.pause().stop().destroy();
        waitFor(Host.quiet(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server().push;
            }
        }));
        // The local preference shows the switch turned off, even though the screen was already
        // gone when the answer came.
        assertFalse(SettingsFragment.pushPreference(app));
    }

    @Test
    public void h2ToH4FaqImprintTermsFeedbackRecommend() throws Exception {
        SettingsActivity settings = openSettings();
        tapSetting(settings, "FAQ");
        // Each row starts a view intent whose data is its page's URL.
        assertEquals("http://www.app.example/faq/", Shadows.shadowOf(app).getNextStartedActivity().getDataString());
        tapSetting(settings, "Imprint");
        assertEquals("http://www.app.example/impressum/", Shadows.shadowOf(app).getNextStartedActivity().getDataString());
        tapSetting(settings, "Terms and conditions");
        assertEquals("http://www.app.example/agb/", Shadows.shadowOf(app).getNextStartedActivity().getDataString());

        tapSetting(settings, "Send feedback");
        // The mail intent arrives wrapped in a chooser; its body carries the app's version code.
        Intent mail = Shadows.shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@app.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version code: 754"));

        tapSetting(settings, "Recommend Valvotra");
        // The recommend dialog's positive answer opens the store page, the negative one a send-to
        // chooser.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=me.valvotra.swyncme", Shadows.shadowOf(app).getNextStartedActivity().getDataString());
        tapSetting(settings, "Recommend Valvotra");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_SENDTO, ((Intent) Shadows.shadowOf(app).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void h5LogOutAndStayLoggedOut() throws Exception {
        SettingsActivity settings = openSettings();
        tapSetting(settings, "Log out");
        // Confirming the dialog logs out and starts the intro screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(IntroActivity.class.getName(), nextStarted());
        assertFalse(Valvotra.get().userAuthentication().isLoggedIn());

        // A new launch through the splash screen goes to the intro again, so the logout persists.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(IntroActivity.class.getName(), nextStarted());
    }

    @Test
    public void h6DeleteMyAccountWithMyPassword() throws Exception {
        final SettingsActivity settings = openSettings();
        tapSetting(settings, "Delete account");
        View d = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("DeleteAccountDialogFragment")).getView();
        type(d, R.id.password, "secret");
        d.findViewById(R.id.delete).performClick();
        // Back does not close the progress, so the screen is still there for the answer.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The app's answer arrives after the server has deleted the account.
                return Host.server().userByPhone("+436641234567") == null && settings.isFinishing();
            }
        });
        assertEquals(IntroActivity.class.getName(), nextStarted());
        assertTrue(settings.isFinishing());
        assertFalse(Valvotra.get().userAuthentication().isLoggedIn());
        // A sign-in for the deleted number now gets statuscode 80 from the backend.
        assertEquals(80, loginStep1("+436641234567"));
    }

    /** The sign-in's first step (A2) for a number: the statuscode the backend answers. */
    private int loginStep1(String phone) throws Exception {
        Answer answer = new Answer();
        Valvotra.api().login(phone, null, answer);
        Object code = answer.await();
        // An Integer answer is the statuscode; any other answer counts as 200.
        return code instanceof Integer ? (Integer) code : 200;
    }

    // region error paths the code checks

    @Test
    public void invalidPhoneOrMailIsMarkedAndNotSent() throws Exception {
        openProfile();
        click(profile(), R.id.profile_add_detail);
        View d = dialog("dialog").getView();
        row((RecyclerView) d.findViewById(R.id.recyclerView), "Mobile").performClick();
        // Only digits (with one leading +, dots or dashes) count as a number, so spaces fail too.
        type(d, R.id.titleValue, "+43 664 12ab");
        click(d, R.id.buttonAdd);
        assertEquals("Please check Mobile.", ((EditText) d.findViewById(R.id.titleValue)).getError().toString());
        // A failed check keeps the dialog open; it is dismissed by hand so the edit dialog can be
        // opened next.
        assertNotNull(dialog("dialog"));
        dialog("dialog").dismiss();

        row(details(), "anna@example.org").performClick();
        View edit = dialog("modifydialog").getView();
        type(edit, R.id.titleValue, "anna@");
        click(edit, R.id.buttonSave);
        assertEquals("Please check E-mail.", ((EditText) edit.findViewById(R.id.titleValue)).getError().toString());
        Host.idle();
        assertEquals(1, server().entries.size());
        assertNotNull(entry("anna@example.org"));
    }

    @Test
    public void positionWithSpecialCharactersIsRefused() throws Exception {
        openProfile();
        selectTab(1);
        click(profile(), R.id.line1);
        View d = dialog("modifyorganizationdialog").getView();
        // The markup characters fail the check, so the save sends nothing.
        type(d, R.id.editPosition, "<b>Boss</b>");
        click(d, R.id.buttonSave);
        assertEquals("Please check the position.", ((EditText) d.findViewById(R.id.editPosition)).getError().toString());
        Host.idle();
        assertNull(server().position);
        // The company is unchanged too, so no part of the dialog was saved.
        assertEquals("Acme", server().company);
    }

    @Test
    public void emptyPasswordDeletesNothing() throws Exception {
        final SettingsActivity settings = openSettings();
        tapSetting(settings, "Delete account");
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("DeleteAccountDialogFragment");
        // Delete is tapped with the password field left empty.
        click(dialog.getView(), R.id.delete);
        Host.idle();
        assertTrue(dialog.isAdded());
        assertNotNull(Host.server().userByPhone("+436641234567"));
        assertTrue(Valvotra.get().userAuthentication().isLoggedIn());
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        SettingsActivity settings = openSettings();
        offline();
        tapSetting(settings, "Notifications");
        // Offline, the switch only shows a toast and the local preference keeps its value.
        assertEquals("An internet connection is needed for this.", ShadowToast.getTextOfLatestToast());
        assertTrue(SettingsFragment.pushPreference(app));

        // The home screen is still alive under the settings screen, so the profile can be used
        // too.
        click(profile(), R.id.contact_detail_title);
        View d = dialog("modifynamedialog").getView();
        type(d, R.id.editFirstName, "Annabel");
        click(d, R.id.buttonSave);
        Host.idle();
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No internet connection"));
        assertEquals("Anna", server().firstname);
    }

    @Test
    public void serverErrorsAreToldAndChangeNothing() throws Exception {
        SettingsActivity settings = openSettings();
        // The backend no longer accepts this login (statuscode 20) for every call that follows.
        server().tokens.clear();

        tapSetting(settings, "Notifications");
        // Each action below waits for its own failure toast, then checks that nothing changed.
        waitFor(toast("Something went wrong. Please try again."));
        assertTrue(SettingsFragment.pushPreference(app));

        click(profile(), R.id.contact_detail_title);
        View d = dialog("modifynamedialog").getView();
        type(d, R.id.editFirstName, "Annabel");
        click(d, R.id.buttonSave);
        waitFor(toast("Your profile could not be updated."));
        assertEquals("Anna Berger", text(profile(), R.id.contact_detail_title));
        dialog("modifynamedialog").dismiss();

        click(profile(), R.id.profile_add_detail);
        View add = dialog("dialog").getView();
        row((RecyclerView) add.findViewById(R.id.recyclerView), "Mobile").performClick();
        type(add, R.id.titleValue, "+431234567");
        click(add, R.id.buttonAdd);
        waitFor(toast("The detail could not be added."));
        assertFalse(shown().contains("+431234567"));

        tapSetting(settings, "Delete account");
        View del = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("DeleteAccountDialogFragment")).getView();
        type(del, R.id.password, "secret");
        click(del, R.id.delete);
        waitFor(toast("Your account could not be deleted."));
        assertNotNull(Host.server().userByPhone("+436641234567"));
        // The settings screen stays open because the deletion failed.
        assertFalse(settings.isFinishing());
    }

    private Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the latest toast's text exactly; polled until the expected message is
                // the most recent one.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    // endregion
}
