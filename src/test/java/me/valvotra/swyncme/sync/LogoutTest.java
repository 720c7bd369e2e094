/*
 * Robolectric tests of two ways a session ends. In the first test, a sync, a created group, a
 * setup flag and a contacts load fill the phone. A logout from Settings through its confirmation
 * dialog must then clear all of that while leaving the phone's own contacts in place. A later
 * start through SplashActivity must still lead to the intro. In the second test, three info
 * messages raise the tab badge to 3; the backend then ends the session, and a pause and resume of
 * HomeActivity must finish it with a toast. Both tests end in the shared logged-out check.
 */
package me.valvotra.swyncme.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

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

import java.util.concurrent.Callable;

import me.valvotra.swyncme.Answer;
import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Session;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.activites.IntroActivity;
import me.valvotra.swyncme.activites.SettingsActivity;
import me.valvotra.swyncme.activites.SplashActivity;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.services.LoadContactsIntentService;
import me.valvotra.swyncme.services.SetupService;
import me.valvotra.swyncme.utils.SyncConstants;
import stubhost.Host;
import stubserver.BackendStandIn;
import stubserver.State;

/**
 * K9 and J1: logging out from the settings, the unread badge, and the logout forced when the
 * backend no longer knows the session.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private Application app;
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Host.start();
        Phone.grantPermissions();
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    /**
     * Reads the next started activity from the shadow application's queue, so it must be called
     * once for each start it is meant to see.
     */
    private void assertLoggedOutOnIntro() {
        assertEquals(IntroActivity.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Valvotra.get().userAuthentication().isLoggedIn());
        assertEquals(0, AccountManager.get(app).getAccountsByType(SyncConstants.ACCOUNT_TYPE).length);
        assertEquals(0, Phone.valvotraRawCount());
        // Empty preferences also prove that SUCCESS_SETUP_FLAG, set earlier in the test, was
        // removed.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
    }

    @Test
    public void logoutFromTheSettingsClearsTheAccountItsContactsAndCaches() throws Exception {
        State.User anna = server.createUser("+436641111111", "Anna", "Berger");
        long me = Session.login("+436645550000", "Max", "Muster").getUserID();
        Phone.grant(anna.id, me, 1);
        GroupData group = new GroupData();
        group.setTitle("Climbing");
        Answer created = new Answer();
        Valvotra.api().createGroup(group, me, Valvotra.get().userAuthentication().userData().getAuthToken(), created);
        // Awaited so the group exists on the backend before the full sync fetches it into the
        // phone's cache.
        created.await();
        Phone.sync(SyncConstants.FULL_SYNC, me);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SetupService.SUCCESS_SETUP_FLAG, true).apply();
        assertNotNull(Phone.valvotraRawId(anna.id));
        // Exactly one group, the one just created, must be cached; after logout the same read must
        // return zero.
        assertEquals(1, Phone.cachedGroups().size());
        app.startService(new Intent(app, LoadContactsIntentService.class));
        // Blocks until the service's contacts list is filled, so the later isEmpty check shows
        // logout cleared a loaded list.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !LoadContactsIntentService.contacts().isEmpty();
            }
        });

        // Settings > Log out > Yes
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentByTag("settingsfragment");
        Preference logout = fragment.findPreference(app.getString(R.string.logout_preference));
        logout.performClick();
        // performClick on the logout preference shows the confirmation, which is the latest dialog
        // at this point.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the logout work run to its end before anything is checked.
        Host.idle();

        assertLoggedOutOnIntro();
        assertTrue(settings.isFinishing());
        assertEquals(0, Phone.cachedGroups().size());
        assertTrue(LoadContactsIntentService.contacts().isEmpty());
        // The phone's own contacts stay.
        assertEquals("Anna Berger", Phone.raw("1", android.provider.ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
        // A restart stays logged out.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The earlier start was already taken by assertLoggedOutOnIntro, so this one comes from
        // the new SplashActivity.
        assertEquals(IntroActivity.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBadgeCountsUnreadUpdatesAndAnEndedSessionLogsOut() throws Exception {
        long me = Session.login("+436645550000", "Max", "Muster").getUserID();
        Phone.sync(SyncConstants.FULL_SYNC, me);
        for (int i = 1; i <= 3; i++) {
            // Three unread messages, so the badge should read 3.
            server.sendInfo(me, "News " + i, null);
        }
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Final so the anonymous Callable below can read it.
        final AHBottomNavigation tabs = home.get().findViewById(R.id.navigation);
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.texts(tabs).contains("3");
            }
        });

        // The backend ends the session (its token is gone); back in the app, GET status answers 20.
        Phone.endSession(me);
        // Cleared so the intro start checked at the end comes from the forced logout, not from
        // earlier starts.
        Shadows.shadowOf(app).clearNextStartedActivities();
        // Pausing and resuming stands for coming back into the app, which is when the status
        // request runs and meets the ended session.
        home.pause().resume();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only once HomeActivity is finishing, after which the toast and
                // logged-out state are checked.
                return home.get().isFinishing();
            }
        });

        assertEquals(app.getString(R.string.logout_info_toast), ShadowToast.getTextOfLatestToast());
        assertLoggedOutOnIntro();
    }
}
