package me.valvotra.swyncme.updates;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Session;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.services.LoadContactsIntentService;
import me.valvotra.swyncme.services.SetupService;
import me.valvotra.swyncme.services.SyncIntentService;
import stubhost.Host;

/**
 * What the Updates and company tests share: Anna signed in on this phone with its permissions
 * granted, her first setup, the Home screen and its Updates tab, finding and tapping rows, and a
 * pull on the list.
 */
public final class Screens {

    public static final String ANNA = "+436641234567";

    private Screens() {
    }

    public static UserAuthData signIn() throws Exception {
        LoadContactsIntentService.invalidateCache();
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_SYNC_SETTINGS, Manifest.permission.WRITE_SYNC_SETTINGS,
                Manifest.permission.GET_ACCOUNTS);
        return Session.login(ANNA, "Anna", "Berger");
    }

    /**
     * The first setup the permission screen starts: contact types, the "Me" contact, the full sync.
     */
    public static void firstSetup() throws Exception {
        app().startService(new Intent(app(), SetupService.class));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(SetupService.SUCCESS_SETUP_FLAG, false)
                        && !LoadContactsIntentService.isRunning();
            }
        });
    }

    public static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(home);
        return home;
    }

    /** Taps the Updates tab and waits for the server's list, or its empty view. */
    public static RecyclerView updates(final HomeActivity home) throws Exception {
        tab(home, 2);
        final RecyclerView list = home.findViewById(R.id.recyclerViewUpdates);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.progress).getVisibility() == View.GONE;
            }
        });
        settle(home);
        return list;
    }

    public static void tab(HomeActivity home, int position) {
        ((AHBottomNavigation) home.findViewById(R.id.navigation)).getViewAtPosition(position).performClick();
        settle(home);
    }

    /** Runs what is due on the main looper and the next frames, which lay the screen out. */
    public static void settle(Activity activity) {
        Host.idle();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.idle();
    }

    /** The list row that shows the text, or null. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of each row, top to bottom. */
    public static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = Host.texts(list.getChildAt(i));
            rows.append(texts).append('\n');
        }
        return rows.toString();
    }

    /** A finger pulls the list down far enough to refresh it. */
    public static void pull(Activity activity, SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 20 + i * 80, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 820, 0));
        // The spinner now shows; its settle animation, whose end hands the pull on to the
        // listener, only runs where the screen is drawn, which Robolectric does not do.
        if (!layout.isRefreshing()) {
            throw new AssertionError("the pull did not start a refresh");
        }
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle(activity);
    }

    /** A sync ran, and none has been running for a while. */
    public static Callable<Boolean> syncsDone() {
        return Host.quiet(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int started = 0;
                int finished = 0;
                for (Intent intent : Shadows.shadowOf(app()).getBroadcastIntents()) {
                    if (SyncIntentService.BROADCAST_SYNC_STARTED.getAction().equals(intent.getAction())) {
                        started++;
                    } else if (SyncIntentService.BROADCAST_SYNC_FINSIHED.getAction().equals(intent.getAction())) {
                        finished++;
                    }
                }
                return finished == 0 || started != finished || LoadContactsIntentService.isRunning();
            }
        });
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        Host.waitUntil(condition);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
