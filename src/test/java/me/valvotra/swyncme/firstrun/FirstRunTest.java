/*
 * Drives the app's first-run flow under Robolectric, from SplashActivity through the intro,
 * phone-number login or registration, the SMS code, permissions and the first setup, to onboarding
 * and the home screen. Each test seeds and inspects the server reached through Host.server().
 * setUp starts Host and tearDown stops it, so every test gets its own run. Helpers chain the
 * screens: follow turns the last started intent into a built activity, loginScreen and codeScreen
 * walk the early screens, and firstSetup carries a logged-in user from the permission screen to
 * onboarding. Steps that wait on the server go through Host.waitUntil with conditions such as
 * showing, toastShown or a peeked started activity, while checks made on the device alone read the
 * UI at once.
 */
package me.valvotra.swyncme.firstrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Session;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.AuthenticationActivity;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.activites.IntroActivity;
import me.valvotra.swyncme.activites.OnboardingActivity;
import me.valvotra.swyncme.activites.PermissionActivity;
import me.valvotra.swyncme.activites.SplashActivity;
import me.valvotra.swyncme.fragments.LoginFragment;
import me.valvotra.swyncme.fragments.PermissionInitialSyncFragment;
import me.valvotra.swyncme.fragments.RegistrationFragment;
import me.valvotra.swyncme.fragments.VerificationFragment;
import me.valvotra.swyncme.services.AuthenticatorService;
import me.valvotra.swyncme.services.LoadContactsIntentService;
import me.valvotra.swyncme.services.MyInstanceIdListenerService;
import me.valvotra.swyncme.services.SetupService;
import me.valvotra.swyncme.sync.Phone;
import stubhost.Host;
import stubserver.State;

/**
 * A new user's first run (jobs A1-A6 with K1, K3, K5, K6), from the launcher on, against the
 * backend stand-in and the phone's contacts: intro, phone number, registration, SMS code,
 * permissions, first setup and full sync, onboarding, and the next launch.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * The number in the spaced-free form the app is expected to show and send; tests type it with
     * spaces ("+43 664 1234567") to check that the app strips them.
     */
    private static final String KNOWN = "+436641234567";

    /** What PermissionActivity asks for, in its order. */
    private static final String[] PERMISSIONS = {"android.permission.READ_SYNC_SETTINGS",
            "android.permission.WRITE_SYNC_SETTINGS", "android.permission.GET_ACCOUNTS",
            "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};

    /**
     * Taken afresh in each setUp, since Robolectric gives every test a new application object.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive a test in Robolectric's sandbox; a new install starts a new process.
        SetupService.running = false;
        LoadContactsIntentService.swnycContactsAfterSync = new ArrayList<>();
        // Started per test and paired with Host.stop() in tearDown, so server state seeded by one
        // test never reaches the next.
        Host.start();
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    /** Builds the activity the app started last, as the phone would, after checking its class. */
    private <T extends Activity> T follow(Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue, so calling follow twice for
        // one start fails the second time; waits use peekNextStartedActivity instead so the intent
        // is still there for follow.
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the started intent rather than a bare class passes along any extras the
        // previous screen put on it.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** From the launcher through the intro's login button to the phone-number screen. */
    private AuthenticationActivity loginScreen() {
        // On a fresh install with no account, the splash screen is expected to start
        // IntroActivity, which follow then checks.
        Robolectric.buildActivity(SplashActivity.class).setup();
        IntroActivity intro = follow(IntroActivity.class);
        click(intro, R.id.action_login);
        return follow(AuthenticationActivity.class);
    }

    /**
     * Returns null while the container holds no fragment; the callers' instanceof and isInstance
     * checks then give false instead of throwing.
     */
    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.authentication_container);
    }

    /**
     * Returns a condition rather than a result, so the current fragment is looked up again on
     * every call while Host.waitUntil waits for the screen to switch after a server answer.
     */
    private static Callable<Boolean> showing(final FragmentActivity activity, final Class<? extends Fragment> type) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(shown(activity));
            }
        };
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A tap, after the main looper had time to run: ButterKnife takes one click per frame. */
    private static void click(Activity activity, int id) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    /** Types the number into the login field and proceeds, as the person does. */
    private static void proceedWithNumber(AuthenticationActivity activity, String number) {
        Host.idle();
        assertTrue(shown(activity) instanceof LoginFragment);
        type(activity, R.id.input_telephonenumber, number);
        click(activity, R.id.action_proceed);
    }

    /**
     * The caller must already have created the user for the number; otherwise the registration
     * screen appears instead of the code screen that this helper waits for.
     */
    private AuthenticationActivity codeScreen(String number) throws Exception {
        AuthenticationActivity activity = loginScreen();
        proceedWithNumber(activity, number);
        Host.waitUntil(showing(activity, VerificationFragment.class));
        return activity;
    }

    @Test
    public void introShowsTwoPagesAndLeadsToThePhoneScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        IntroActivity intro = follow(IntroActivity.class);
        ViewPager pager = intro.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Four seconds on the main looper are enough for the intro to move on its own from page 0
        // to page 1, which the next assertion checks.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());

        click(intro, R.id.action_login);
        AuthenticationActivity auth = follow(AuthenticationActivity.class);
        Host.idle();
        assertTrue(shown(auth) instanceof LoginFragment);
    }

    @Test
    public void knownNumberReachesTheCodeScreen() throws Exception {
        Host.server().createUser(KNOWN, "Anna", "Berger");
        AuthenticationActivity activity = loginScreen();
        proceedWithNumber(activity, "+43 664 1234567");
        Host.waitUntil(showing(activity, VerificationFragment.class));

        TextView number = activity.findViewById(R.id.telephone_number);
        // The number was typed with spaces at step 174, so this passing shows that the code screen
        // displays it normalized to KNOWN.
        assertTrue(number.getText().toString(), number.getText().toString().contains(KNOWN));
        // The server issued a code (it answers HTTP 401 to a request without the Basic header).
        assertNotNull(Host.server().lastCode(KNOWN));
    }

    /** A3 on a turned phone: the code screen is made anew and still shows, with the number. */
    @Test
    public void theCodeScreenStaysWhenThePhoneIsTurned() throws Exception {
        Host.server().createUser(KNOWN, "Anna", "Berger");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The AuthenticationActivity is built through its controller here rather than through
        // follow, because recreate() is only available on the controller.
        click(follow(IntroActivity.class), R.id.action_login);
        ActivityController<AuthenticationActivity> auth = Robolectric.buildActivity(AuthenticationActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup();
        proceedWithNumber(auth.get(), KNOWN);
        Host.waitUntil(showing(auth.get(), VerificationFragment.class));

        // recreate() destroys the activity and builds a new one, so auth.get() below returns the
        // new instance and the fragment must be restored from saved state.
        auth.recreate();
        Host.idle();
        assertTrue(shown(auth.get()) instanceof VerificationFragment);
        TextView number = auth.get().findViewById(R.id.telephone_number);
        assertTrue(number.getText().toString(), number.getText().toString().contains(KNOWN));
    }

    @Test
    public void unknownNumberRegistersAndReachesTheCodeScreen() throws Exception {
        AuthenticationActivity activity = loginScreen();
        proceedWithNumber(activity, "+43 664 1234567");
        Host.waitUntil(showing(activity, RegistrationFragment.class));
        // The registration form is prefilled with the number from the login step, already
        // normalized from "+43 664 1234567" to KNOWN.
        assertEquals(KNOWN, ((EditText) activity.findViewById(R.id.input_telephonenumber)).getText().toString());

        type(activity, R.id.input_firstname, "Anna");
        type(activity, R.id.input_lastname, "Berger");
        click(activity, R.id.action_register);
        Host.waitUntil(showing(activity, VerificationFragment.class));

        State.User user = Host.server().userByPhone(KNOWN);
        assertNotNull(user);
        assertEquals("Anna", user.firstname);
        assertEquals("Berger", user.lastname);
        TextView number = activity.findViewById(R.id.telephone_number);
        assertTrue(number.getText().toString().contains(KNOWN));
    }

    @Test
    public void theRightCodeLogsInAddsTheAccountAndRegistersForPushes() throws Exception {
        State.User user = Host.server().createUser(KNOWN, "Anna", "Berger");
        AuthenticationActivity activity = codeScreen(KNOWN);
        type(activity, R.id.input_validation_code, Host.server().lastCode(KNOWN));
        click(activity, R.id.action_proceed);
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeks instead of taking the intent, so follow on the next line can still consume
                // it and check its class.
                return Shadows.shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        follow(PermissionActivity.class);

        assertTrue(Valvotra.get().userAuthentication().isLoggedIn());
        // K6: Settings > Accounts lists the account, and the system finds the authenticator the
        // account type needs and binds it.
        assertEquals("Valvotra", AccountManager.get(app).getAccountsByType("valvotra.us")[0].name);
        // Restricted to this package, so only the app's own authenticator service can match the
        // query.
        List<ResolveInfo> authenticators = app.getPackageManager().queryIntentServices(
                new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName()), 0);
        assertEquals(AuthenticatorService.class.getName(), authenticators.get(0).serviceInfo.name);
        assertNotNull(Robolectric.buildService(AuthenticatorService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        // K5: the push registration reached the push backend, so a message to the user arrives.
        final long userId = user.id;
        // Push registration finishes in the background, so each try sends a new message and then
        // checks whether a push for the device arrived; the condition turns true only once the
        // registration has reached the server.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Host.server().sendInfo(userId, "Hello Anna", null);
                return !Host.server().takePushes("host-phone-1").isEmpty();
            }
        });
    }

    /**
     * Two Valvotra users the phone holds (Anna Berger, Markus Huber, matched by number), each
     * sharing both private and business details with the person, who is logged in.
     */
    private void loggedInWithTwoSharingUsers() throws Exception {
        long anna = Host.server().createUser("+436641111111", "Anna", "Berger").id;
        long markus = Host.server().createUser("+436642222222", "Markus", "Huber").id;
        // Logs in directly through Session, skipping the login screens, so that the setup tests
        // start at the permission screen.
        long me = Session.login(KNOWN, "Eva", "Moser").getUserID();
        Phone.grant(anna, me, 3);
        Phone.grant(markus, me, 3);
    }

    /** Display names of the contacts under an account type, or of the "Me" card (null). */
    private Set<String> names(String accountType) {
        // A sorted set, because the Data table holds one row per data item and repeats a contact's
        // display name for each; the set folds those repeats and compares equal to the expected
        // TreeSet.
        Set<String> names = new TreeSet<>();
        // With null the profile's data rows are read unfiltered; otherwise Data rows are filtered
        // by RawContacts.ACCOUNT_TYPE, passed as a selection argument.
        Uri uri = accountType == null
                ? Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data") : ContactsContract.Data.CONTENT_URI;
        Cursor c = app.getContentResolver().query(uri, new String[]{ContactsContract.Data.DISPLAY_NAME},
                accountType == null ? null : ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?",
                accountType == null ? null : new String[]{accountType}, null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    /**
     * From the permission screen (where AuthenticationActivity.proceed() leads): the person asks,
     * allows every permission in the system dialog and returns; the first setup runs until the
     * app opens onboarding.
     */
    private OnboardingActivity firstSetup() throws Exception {
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        click(activity, R.id.action_permission_request);
        Intent dialog = Shadows.shadowOf(app).getNextStartedActivity();
        // The platform's permission request intent carries the requested names under this extra,
        // so the comparison checks both the set and the order of PERMISSIONS.
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(dialog.getStringArrayExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));

        Shadows.shadowOf(app).grantPermissions(PERMISSIONS);
        // Robolectric does not answer the request, so the callback is called by hand; an all-zero
        // array means PackageManager.PERMISSION_GRANTED for every permission.
        activity.onRequestPermissionsResult(5, PERMISSIONS, new int[PERMISSIONS.length]);
        // Pausing and resuming plays the return from the system dialog; the test expects the
        // screen to switch to PermissionInitialSyncFragment only after that.
        controller.pause().resume();
        Host.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.permission_container)
                instanceof PermissionInitialSyncFragment);

        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return follow(OnboardingActivity.class);
    }

    @Test
    public void firstSetupWritesTheProfileAndTheMatchedUsers() throws Exception {
        loggedInWithTwoSharingUsers();
        firstSetup();

        // The flag defaults to false, so the assertion passes only if the setup wrote true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SetupService.SUCCESS_SETUP_FLAG, false));
        // Both contact-type catalogs were fetched and kept for the detail screens.
        assertTrue(new File(app.getFilesDir(), "contact_types_1").length() > 0);
        assertTrue(new File(app.getFilesDir(), "contact_types_2").length() > 0);
        // An upload must be recorded for the logged-in user's id, taken from the app's own login
        // state rather than from the server.
        assertNotNull(Host.server().lastUpload(Valvotra.get().userAuthentication().userData().getUserID()));
        // Exactly one name on the profile card, the logged-in user's, and exactly the two matched
        // users under the app's account type; no other contacts may appear.
        assertEquals(Collections.singleton("Eva Moser"), names(null));
        assertEquals(new TreeSet<>(Arrays.asList("Anna Berger", "Markus Huber")), names("valvotra.us"));
    }

    @Test
    public void onboardingListsTheMatchedUsersAndTheNextLaunchOpensTheMainScreen() throws Exception {
        loggedInWithTwoSharingUsers();
        OnboardingActivity onboarding = firstSetup();
        Host.idle();
        List<String> texts = Host.texts(onboarding.findViewById(R.id.recyclerView));
        assertTrue(texts.toString(), texts.contains("Anna Berger"));
        assertTrue(texts.toString(), texts.contains("Markus Huber"));

        click(onboarding, R.id.textForward);
        follow(HomeActivity.class);
        // Lets the home screen's work settle before the second launch reads the stored state.
        Host.idle();

        // The next launch of the app.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A second launch going straight to HomeActivity, not to the intro, shows that the
        // first-run state was kept.
        follow(HomeActivity.class);
    }

    /** K5 from the other start: a refreshed push token registers the logged-in user again. */
    @Test
    public void aRefreshedPushTokenRegistersTheDevice() throws Exception {
        final long me = Session.login(KNOWN, "Eva", "Moser").getUserID();
        // The service is created and its token callback is called directly, as a token refresh
        // from the system would call it.
        Robolectric.buildService(MyInstanceIdListenerService.class).create().get().onTokenRefresh();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Host.server().sendInfo(me, "Hello Eva", null);
                return !Host.server().takePushes("host-phone-1").isEmpty();
            }
        });
    }

    @Test
    public void theLoginStepRejectsAnInvalidNumberAndReportsTheServersFailure() throws Exception {
        AuthenticationActivity activity = loginScreen();
        proceedWithNumber(activity, "abc");
        Host.idle();
        EditText field = activity.findViewById(R.id.input_telephonenumber);
        // getError() returns a CharSequence, so String.valueOf makes it comparable to the resource
        // string; the error is set without a server round trip, so no wait is needed.
        assertEquals(app.getString(R.string.login_field_error), String.valueOf(field.getError()));
        assertTrue(shown(activity) instanceof LoginFragment);

        Host.server().createUser(KNOWN, "Anna", "Berger");
        // The next request Host.server() matches by this label fails, so the account lookup for a
        // number that does exist gets an error instead of an answer.
        Host.server().failNext("GET account");
        proceedWithNumber(activity, KNOWN);
        Host.waitUntil(toastShown(R.string.problem_occurs));
        assertTrue(shown(activity) instanceof LoginFragment);
        // No code was issued, showing that the failed lookup stopped the flow before the code
        // request.
        assertNull(Host.server().lastCode(KNOWN));
    }

    @Test
    public void aWrongOrShortCodeDoesNotLogIn() throws Exception {
        Host.server().createUser(KNOWN, "Anna", "Berger");
        AuthenticationActivity activity = codeScreen(KNOWN);
        String code = Host.server().lastCode(KNOWN);

        // Five characters are fewer than the code needs; the toast is checked at once, so this
        // length check runs on the device without asking the server.
        type(activity, R.id.input_validation_code, code.substring(0, 5));
        click(activity, R.id.action_proceed);
        assertEquals(app.getString(R.string.verification_code_invalid_error), ShadowToast.getTextOfLatestToast());

        // Always a wrong code of full length: if the real code were "000000" the test sends
        // "111111", otherwise "000000".
        type(activity, R.id.input_validation_code, code.equals("000000") ? "111111" : "000000");
        click(activity, R.id.action_proceed);
        Host.waitUntil(toastShown(R.string.wrong_login_input));
        assertTrue(shown(activity) instanceof VerificationFragment);
        assertFalse(Valvotra.get().userAuthentication().isLoggedIn());
        // No account was added, so a failed code check leaves Settings > Accounts unchanged.
        assertEquals(0, AccountManager.get(app).getAccountsByType("valvotra.us").length);
    }

    @Test
    public void registrationRefusesSpecialCharactersAndATakenNumber() throws Exception {
        AuthenticationActivity activity = loginScreen();
        proceedWithNumber(activity, KNOWN);
        Host.waitUntil(showing(activity, RegistrationFragment.class));

        // The "<3" characters must be refused on the device; the error is read right after the
        // click with no wait for the server.
        type(activity, R.id.input_firstname, "Anna<3");
        type(activity, R.id.input_lastname, "Berger");
        click(activity, R.id.action_register);
        EditText firstname = activity.findViewById(R.id.input_firstname);
        assertEquals(app.getString(R.string.registration_form_firstname_error), String.valueOf(firstname.getError()));

        // Meanwhile the number got registered elsewhere.
        Host.server().createUser(KNOWN, "Other", "Person");
        type(activity, R.id.input_firstname, "Anna");
        click(activity, R.id.action_register);
        Host.waitUntil(toastShown(R.string.registration_form_number_used));
        assertTrue(shown(activity) instanceof RegistrationFragment);
        // The server still holds the first user's name, so the refused registration did not
        // overwrite it.
        assertEquals("Other", Host.server().userByPhone(KNOWN).firstname);
    }

    @Test
    public void deniedPermissionsLeadToTheAppSettings() throws Exception {
        Session.login(KNOWN, "Eva", "Moser");
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        click(activity, R.id.action_permission_request);
        Shadows.shadowOf(app).getNextStartedActivity();
        // The person turns everything down for good (no rationale is offered any more).
        activity.onRequestPermissionsResult(5, PERMISSIONS, new int[]{-1, -1, -1, -1, -1});
        controller.pause().resume();
        Host.idle();

        TextView title = activity.findViewById(R.id.permission_request_title);
        assertEquals(app.getString(R.string.permission_request_denied_title), title.getText().toString());
        click(activity, R.id.action_permission_request);
        Intent settings = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Allowed there, back in the app: the first setup starts.
        Shadows.shadowOf(app).grantPermissions(PERMISSIONS);
        controller.pause().resume();
        // Only the main looper is run, without Host.idle(), so the switch to the setup fragment is
        // expected to happen on the main thread alone.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.permission_container)
                instanceof PermissionInitialSyncFragment);
    }

    private static Callable<Boolean> toastShown(final int text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares against the latest toast only, so an earlier toast with the same text
                // cannot satisfy a later wait unless no newer toast has appeared since.
                return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
