package me.valvotra.swyncme.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Session;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.services.MyFcmListenerService;
import me.valvotra.swyncme.utils.LogoutUtil;
import stubhost.Host;
import stubserver.BackendStandIn;
import stubserver.State;

/**
 * K4: a data message from the push backend while the app is open.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private Application app;
    private BackendStandIn server;
    /**
     * Raised once per finished-sync broadcast and never reset, so tests compare against a snapshot
     * rather than an absolute value; atomic because the receiver writes it while polling
     * conditions read it.
     */
    private final AtomicInteger syncsFinished = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Host.start();
        Phone.grantPermissions();
        Host.freshProcess();
        // Registered in setUp, before any screen starts, so the contacts tab's first sync is
        // already counted.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncsFinished.incrementAndGet();
            }
        }, new IntentFilter("sync.broadcast.finished"));
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    /** The app open on its contacts tab, after the tab's own first sync. */
    private ActivityController<HomeActivity> openHome() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // setup() returns before the tab's sync ends; waiting for its finished broadcast keeps
        // that sync from overlapping the message-triggered one and from skewing later counts.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return syncsFinished.get() > 0;
            }
        });
        return home;
    }

    /**
     * Builds a data-only message from three string keys; the message is given URL-encoded
     * ("Hello%20Anna") and the first test expects the decoded "Hello Anna" as notification text,
     * while deltaSync "1" or "0" is what the tests vary to get a sync or none.
     */
    private static void deliver(String action, String message, String deltaSync) {
        Map<String, String> data = new HashMap<>();
        data.put("action", action);
        data.put("message", message);
        data.put("deltaSync", deltaSync);
        // A new service instance per message, created but not started; onMessageReceived runs
        // directly on the calling thread.
        Robolectric.buildService(MyFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Read through the NotificationManager shadow, which records what the app posted.
     */
    private List<Notification> notifications() {
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void aMessageIsShownSyncsReloadsTheBadgeAndOpensTheUpdatesTab() throws Exception {
        final State.User anna = server.createUser("+436641111111", "Anna", "Berger");
        final long me = Session.login("+436645550000", "Max", "Muster").getUserID();
        ActivityController<HomeActivity> controller = openHome();
        final AHBottomNavigation tabs = controller.get().findViewById(R.id.navigation);
        // Fixes the tab order, so index 2 in the assertions below is the Updates tab.
        assertEquals("[Contacts, Groups, Updates, Profile]", Host.texts(tabs).toString());

        // Anna shares her details with me and writes to me; the backend pushes.
        Phone.grant(anna.id, me, 1);
        // An unread item for me on the server; it is what later turns the badge to "1".
        server.sendInfo(me, "Hello Anna", null);
        // deltaSync "1", so besides showing the text the message starts the update sync.
        deliver("notification", "Hello%20Anna", "1");

        // The only notification posted in this test, so index 0 is the message's.
        Notification shown = notifications().get(0);
        assertEquals("Hello Anna", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("notification", shown.getChannelId());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel the notification names must also be registered with the manager.
        assertNotNull(manager.getNotificationChannel("notification"));
        // The update sync (GET sync/update) wrote Anna and confirmed it.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both parts are needed: Anna's raw contact shows the sync wrote her, the empty
                // change log shows it was confirmed to the server.
                return Phone.valvotraRawId(anna.id) != null && server.user(me).changes.isEmpty();
            }
        });
        // A second after the message the screen asks for the unread count again.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The badge reload is due a second after the message, so the main looper clock is advanced
        // before polling for "1".
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.texts(tabs).contains("1");
            }
        });

        // Tapping it brings the open main screen to the Updates tab.
        Intent tap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // newIntent delivers the tap to the already running activity, as a tap does while the app
        // is open.
        controller.newIntent(tap);
        Host.idle();
        assertEquals(2, tabs.getCurrentItem());
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("UpdateFragment"));
        // And a main screen the tap starts anew opens there too.
        HomeActivity fresh = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        Host.idle();
        assertEquals(2, ((AHBottomNavigation) fresh.findViewById(R.id.navigation)).getCurrentItem());
        assertNotNull(fresh.getSupportFragmentManager().findFragmentByTag("UpdateFragment"));
    }

    /** Two messages in a row: a tap on each opens the Updates tab, the first tap spends only its own. */
    @Test
    public void eachOfTwoNotificationsOpensTheUpdatesTab() throws Exception {
        Session.login("+436645550000", "Max", "Muster");
        deliver("notification", "Hello%20Max", "0");
        // The pause separates the two deliveries in time; the assertion below expects two
        // notifications, not one replacing the other.
        Thread.sleep(5);
        deliver("notification", "Hello%20again", "0");

        List<Notification> shown = notifications();
        assertEquals(2, shown.size());
        // getNextStartedActivity takes the oldest started intent off the queue, so each pass
        // checks the activity started by this notification's own intent and not the other's.
        for (Notification notification : shown) {
            notification.contentIntent.send();
            Intent started = Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
            assertTrue(started.getBooleanExtra("navigate_updates", false));
        }
    }

    @Test
    public void withPushesOffOrLoggedOutNothingIsShownAndWithoutDeltaSyncNothingSyncs() throws Exception {
        State.User anna = server.createUser("+436641111111", "Anna", "Berger");
        final long me = Session.login("+436645550000", "Max", "Muster").getUserID();
        // Opened first so the tab's own sync is finished before pushes are turned off and the
        // counter snapshot is taken.
        HomeActivity home = openHome().get();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.push_preference), false).apply();

        Phone.grant(anna.id, me, 1);
        // Snapshot after openHome; any sync the message caused would raise it.
        int before = syncsFinished.get();
        // deltaSync "0", so no sync is expected even apart from the preference.
        deliver("permission", "Anna%20shares%20with%20you", "0");
        // Nothing positive can be waited for here, so the looper is drained, background work gets
        // half a second, and the looper is drained again before the negative checks.
        Host.idle();
        Thread.sleep(500);
        Host.idle();

        assertTrue(notifications().isEmpty());
        assertEquals(before, syncsFinished.get());
        // The grant stays pending on the server because no update sync ran to confirm it.
        assertFalse(server.user(me).changes.isEmpty());
        // The tab's own sync wrote Anna as matched, sharing nothing; the grant is not on the phone.
        assertEquals("0", Phone.raw(Phone.valvotraRawId(anna.id), android.provider.ContactsContract.RawContacts.SYNC4));

        // Logged out (which turns pushes on again), a message still addressed to this phone shows
        // nothing.
        LogoutUtil.logout(home, false);
        // deltaSync "1" as in the first test, yet after logout nothing is shown.
        deliver("notification", "Hello%20Max", "1");
        Host.idle();
        assertTrue(notifications().isEmpty());
    }
}
