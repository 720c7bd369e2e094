/*
 * The host's part of running the app under Robolectric, for the start and the tests: what a phone
 * and its push backend would do that Robolectric does not. It starts the backend stand-in and
 * points the app at it through the server-URL and place-details settings, registers the contacts
 * provider stand-in, lets the main looper run while answers arrive from other threads, runs the
 * services the app starts (Robolectric only records startService), and delivers the push messages
 * the backend queued for this device.
 */
package stubhost;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.melvitra.support.buildconfiguration.SimpleConfigurationImpl;
import com.squareup.picasso.Picasso;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.fragments.contactlist.ContactListPresenter;
import me.valvotra.swyncme.helpers.GooglePlacesAutocompleteUtil;
import me.valvotra.swyncme.network.models.datahandler.GroupDataDaoFactory;
import me.valvotra.swyncme.services.LoadContactsIntentService;
import me.valvotra.swyncme.services.MyFcmListenerService;
import stubserver.BackendStandIn;

public final class Host {

    private static final long TIMEOUT_MS = 20000;

    private static BackendStandIn server;

    private Host() {
    }

    /**
     * Starts a fresh backend stand-in on a free port of this machine, points the app at it and
     * gives the phone its contacts provider with the phone's own contacts in it.
     */
    public static BackendStandIn start() throws Exception {
        // Only a server left over goes here: Picasso's instance already belongs to this run's app.
        if (server != null) {
            server.stop();
        }
        server = BackendStandIn.start(0);
        // Robolectric's phone has no device id; the app registers for pushes under it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "host-phone-1");
        System.setProperty(SimpleConfigurationImpl.SERVER_URL_PROPERTY, server.baseUrl());
        System.setProperty(GooglePlacesAutocompleteUtil.PLACE_DETAILS_URL_PROPERTY, server.placeDetailsUrl());
        // The application was created before the setting was there; the app rebuilds its client.
        Valvotra.api().updateEndpoint();
        ContactsProviderStandIn.register();
        PhoneContacts.load(RuntimeEnvironment.getApplication());
        return server;
    }

    public static BackendStandIn server() {
        return server;
    }

    /**
     * Ends the run: the backend stand-in stops, and Picasso's process-wide instance goes with the
     * app, as it would when the process dies, so the next app start can set its own; so do the
     * libraries' other process-wide states below.
     */
    public static void stop() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        armClickGuard();
        // FileProvider keeps the folders it resolved, and each run has its own external storage.
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
    }

    /**
     * What the app keeps in static fields goes, as it would with a new process (a test's own start,
     * or another person's phone): the cached contacts and groups, the time of the last sync check,
     * ButterKnife's lock against a second tap.
     */
    public static void freshProcess() throws Exception {
        LoadContactsIntentService.invalidateCache();
        Field lastCheck = ContactListPresenter.class.getDeclaredField("lastVersionCheck");
        lastCheck.setAccessible(true);
        lastCheck.set(null, null);
        Field groups = GroupDataDaoFactory.class.getDeclaredField("groupDataDataDao");
        groups.setAccessible(true);
        groups.set(null, null);
        armClickGuard();
    }

    /**
     * ButterKnife's click guard is re-armed by a post that dies with this run's main looper; a new
     * process starts with it armed.
     */
    private static void armClickGuard() throws Exception {
        Field clickGuard = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clickGuard.setAccessible(true);
        clickGuard.setBoolean(null, true);
    }

    /**
     * Lets the main looper and the services the app starts run until the condition holds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + condition);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Holds once the busy condition has not held for half a second: what the app started (syncs,
     * loads) has run out and nothing new followed at once.
     */
    public static Callable<Boolean> quiet(final Callable<Boolean> busy) {
        return new Callable<Boolean>() {
            private long quietSince;

            @Override
            public Boolean call() throws Exception {
                if (busy.call()) {
                    quietSince = 0;
                    return false;
                }
                if (quietSince == 0) {
                    quietSince = System.currentTimeMillis();
                }
                return System.currentTimeMillis() - quietSince > 500;
            }
        };
    }

    /**
     * Runs what is pending on the main looper and starts the services the app asked for.
     */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    /**
     * Each service the app started gets created and its start command, as Android would do; an
     * IntentService then works on its own thread.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Draws what the activity shows into a PNG file, as a screenshot of the phone would.
     */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * The texts a person sees on the screen, top to bottom.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Hands every push message queued for this phone to the app's messaging service, as the
     * push backend would.
     */
    public static int deliverPushes() {
        String deviceId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        int count = 0;
        for (Map<String, String> data : server.takePushes(deviceId)) {
            Robolectric.buildService(MyFcmListenerService.class).create().get()
                    .onMessageReceived(new RemoteMessage(data));
            count++;
        }
        return count;
    }
}
