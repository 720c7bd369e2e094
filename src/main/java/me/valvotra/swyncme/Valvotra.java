/*
 * Application object that the rest of the app reaches through a static handle set in onCreate, and
 * that offers the web service, server endpoint, analytics tracker and user authentication.
 * onCreate runs the setup steps in a fixed order: crash reporting, web service, image loader
 * singleton, Firebase analytics, notification channels on Android 8.0 and later, then user
 * authentication. It then routes the contacts library's logging into log(), registers a receiver
 * for the sync-finished broadcast, and starts a background thread that runs one Places
 * autocomplete query. startSync hands work to SyncIntentService through an intent.
 */
package me.valvotra.swyncme;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvitra.contacts.utils.ContactsLogger;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import me.valvotra.swyncme.app.configuration.ValvotraConfiguration;
import me.valvotra.swyncme.interfaces.WebService;
import me.valvotra.swyncme.network.Api;
import me.valvotra.swyncme.services.SyncIntentService;
import me.valvotra.swyncme.userauthentication.UserAuthentication;
import me.valvotra.swyncme.userauthentication.UserAuthenticationFactory;

public final class Valvotra extends MultiDexApplication {

    private static final String TAG = "Valvotra";

    /**
     * Static handle to the running application; it is null until onCreate assigns it, so every
     * static accessor below depends on onCreate having run.
     */
    private static Valvotra instance;
    /**
     * Built when the object is constructed, before onCreate, so the setup steps can use it;
     * getEndpoint and setupUserAuthentication both read from it.
     */
    private final ValvotraConfiguration appConfiguration = new ValvotraConfiguration();
    private UserAuthentication userAuthentication;
    /**
     * Created lazily by getDefaultTracker and guarded by that method's lock.
     */
    private Tracker tracker;
    private WebService webService;

    /**
     * Receives the sync-finished broadcast registered in onCreate and only logs it.
     */
    private SyncIntentService.SyncFinishedReceiver syncFinishedBroadcastReceiver = new SyncIntentService.SyncFinishedReceiver() {
        @Override
        protected void updateSyncFinished() {
            Log.i(Valvotra.TAG, "[updateSyncFinished]");
        }
    };

    public static Valvotra get() {
        return instance;
    }

    /**
     * Throws NullPointerException if called before onCreate, because get() then returns null;
     * webService is set by initializeWebServices.
     */
    public static WebService api() {
        return get().webService;
    }

    public static String getEndpoint() {
        return get().appConfiguration.serverUrl();
    }

    /**
     * Synchronized so that two first callers at the same time cannot build two trackers. Only the
     * first call configures the tracker and sends a "Splash" screen view hit; later calls return
     * the same object.
     */
    synchronized public Tracker getDefaultTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker("UA-00000000-0");

            // Advertising id collection, automatic activity tracking and exception reporting are
            // all switched off, so screens are reported only by explicit hits.
            tracker.enableAdvertisingIdCollection(false);
            tracker.enableAutoActivityTracking(false);
            tracker.enableExceptionReporting(false);

            tracker.setScreenName("Splash");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        return tracker;
    }

    public UserAuthentication userAuthentication() {
        return this.userAuthentication;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "[onCreate]");
        super.onCreate();

        // Set before the setup calls because setupFirebase reads it through Valvotra.get().
        instance = this;
        // Crash reporting is set up first, so failures in the later setup steps are reported;
        // setupUserAuthentication runs last and reads appConfiguration.
        setupCrashlytics();
        initializeWebServices();
        setupPicasso();
        setupFirebase();
        setupNotificationChannels();
        setupUserAuthentication();

        // Sends every log line from the contacts library through log(), which writes at verbose
        // level.
        ContactsLogger.init(new ContactsLogger.ContactsLogging() {
            @Override
            public void log(String tag, String text) {
                Valvotra.this.log(tag, text);
            }
        });

        // Registered on the application context for the life of the process; the filter action
        // comes from SyncIntentService, so sender and receiver use the same string.
        registerReceiver(syncFinishedBroadcastReceiver, new IntentFilter(SyncIntentService.BROADCAST_SYNC_FINSIHED.getAction()));

        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.PLACE_DETECTION_API)
                .addApi(Places.GEO_DATA_API)
                .build();

        // Runs off the main thread because blockingConnect and await both block until the service
        // answers.
        new Thread() {
            @Override
            public void run() {
                AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                        .setTypeFilter(2)
                        .build();

                GoogleApiClient googleApiClient = new GoogleApiClient.Builder(Valvotra.this)
                        .addApi(Places.GEO_DATA_API)
                        .addApi(Places.PLACE_DETECTION_API)
                        .build();
                // If the connection fails, the thread gives up without error and makes no query.
                if (!googleApiClient.blockingConnect().isSuccess()) {
                    return;
                }
                PendingResult<AutocompletePredictionBuffer> result = Places.GeoDataApi.getAutocompletePredictions(googleApiClient, "Example Street", null, typeFilter);
                AutocompletePredictionBuffer autocompletePredictions = result.await();
                // Logs only the first prediction, and only when the query succeeded and returned
                // at least one.
                if (autocompletePredictions.getStatus().isSuccess() && autocompletePredictions.getCount() > 0) {
                    AutocompletePrediction prediction = autocompletePredictions.get(0);
                    Log.i(TAG, "auto-complete " + prediction.getFullText(null));
                }
                // Release frees the buffer's data; it runs whether or not a prediction was logged.
                autocompletePredictions.release();
                googleApiClient.disconnect();

            }
        }.start();
    }

    private void setupCrashlytics() {
        // Crash reporting is disabled when BuildConfig.DEBUG is true; with the value false shown
        // in BuildConfig it stays enabled.
        final Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(BuildConfig.DEBUG)
                        .build())
                .build();

        Fabric.with(this, crashlyticsKit);
    }

    private void setupUserAuthentication() {
        // Double.valueOf needs the configured version_name to be a plain decimal such as "2.8",
        // which becomes 2.8; a null or non-numeric value throws and aborts onCreate.
        userAuthentication = UserAuthenticationFactory.build(this, Double.valueOf(appConfiguration.value("version_name")));
    }

    private void setupNotificationChannels() {
        // Notification channels exist only from Android 8.0 (API 26), so older releases skip this
        // step entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        setupNotificationChannels26();
    }

    @TargetApi(26)
    private void setupNotificationChannels26() {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With no notification service there is nothing to register, so no groups or channels are
        // created.
        if (notificationManager == null) {
            return;
        }

        /*
         * Create NotificationChannelGroups
         */
        final String GROUP_REQUESTS = "group_requests";
        final String REQUESTS = "requests";
        final String UPDATES = "updates";
        // The order of this array matters: the channels below pick their group by index, so 0 is
        // group_requests, 1 is requests and 2 is updates.
        String[] groups = new String[]{GROUP_REQUESTS, REQUESTS, UPDATES};
        // Groups are created before the channels, so each setGroup call refers to a group that
        // already exists.
        setupGroupChannels(groups, notificationManager);

        /*
         * Create NotifcationChannels
         */
        String[] channels = new String[]{"openApp", "notification", "permission", "company_invite", "company_group_invite", "invite"};
        // Every id here has a matching case; an id added without one would leave channel null and
        // create nothing. This runs on each launch, and the platform treats re-creating an
        // existing id as an update of its name and description.
        for (String id : channels) {
            NotificationChannel channel = null;
            switch (id) {
                case "openApp":
                    channel = new NotificationChannel(id, "Valvotra Info", NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(getString(R.string.valvotra_info_description));
                    channel.enableLights(true);
                    // openApp and notification both go to the updates group (index 2); permission
                    // and company_invite go to requests (index 1).
                    channel.setGroup(groups[2]);
                    notificationManager.createNotificationChannel(channel);
                    break;
                case "notification":
                    channel = new NotificationChannel(id, "Valvotra Update", NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(getString(R.string.valvotra_notification_description));
                    channel.enableLights(true);
                    channel.setGroup(groups[2]);
                    notificationManager.createNotificationChannel(channel);
                    break;
                case "permission":
                    // name is declared in this case but stays in scope for the cases that follow,
                    // and each of them assigns it before use.
                    String name = getString(R.string.valvotra_permission);
                    channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(getString(R.string.valvotra_permission_description));
                    channel.enableLights(true);
                    channel.setGroup(groups[1]);
                    notificationManager.createNotificationChannel(channel);
                    break;
                case "company_invite":
                    // The channel name is the permission string, a " - " separator, then the
                    // company string; the two cases below follow the same pattern.
                    name = getString(R.string.valvotra_permission) + " - " + getString(R.string.company);
                    channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(getString(R.string.valvotra_companyinvite_description));
                    channel.enableLights(true);
                    channel.setGroup(groups[1]);
                    notificationManager.createNotificationChannel(channel);
                    break;
                case "company_group_invite":
                    name = getString(R.string.valvotra_permission) + " - " + getString(R.string.company_group);
                    channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(getString(R.string.valvotra_companygroupinvite_descriptions));
                    channel.enableLights(true);
                    // Company group invites and plain invites go to group_requests (index 0).
                    channel.setGroup(groups[0]);
                    notificationManager.createNotificationChannel(channel);
                    break;
                case "invite":
                    name = getString(R.string.valvotra_permission) + " - " + getString(R.string.group);
                    channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(getString(R.string.valvotra_invite_description));
                    channel.enableLights(true);
                    channel.setGroup(groups[0]);
                    notificationManager.createNotificationChannel(channel);
                    break;
            }
        }
    }

    @TargetApi(26)
    private void setupGroupChannels(String[] groups, NotificationManager notificationManager) {
        // Group ids are matched by exact string; an id with no case is skipped without error.
        for (String group : groups) {
            NotificationChannelGroup group1 = null;
            switch (group) {
                case "group_requests":
                    group1 = new NotificationChannelGroup(group, getString(R.string.valvotra_group_requests));
                    notificationManager.createNotificationChannelGroup(group1);
                    break;
                case "requests":
                    group1 = new NotificationChannelGroup(group, getString(R.string.valvotra_requests));
                    notificationManager.createNotificationChannelGroup(group1);
                    break;
                case "updates":
                    group1 = new NotificationChannelGroup(group, getString(R.string.valvotra_updates));
                    notificationManager.createNotificationChannelGroup(group1);
                    break;
            }
        }
    }

    private void setupPicasso() {
        Picasso.Builder builder = new Picasso.Builder(this.getApplicationContext());

        Picasso built = builder.build();
        // Set here, before any other code asks for the default instance, because
        // setSingletonInstance throws IllegalStateException once a singleton exists.
        Picasso.setSingletonInstance(built);
    }

    @SuppressLint("MissingPermission")
    private void setupFirebase() {
        // Collection is switched on explicitly at each start of the application.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Valvotra.get());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    private void initializeWebServices() {
        webService = new Api();
    }

    public final void startSync(int syncType) {
        // Starts SyncIntentService with the action "sync.start.all" and passes syncType unchanged
        // under "sync.extra.type"; startService queues the intent for the service.
        Intent syncAll = new Intent(this, SyncIntentService.class);
        syncAll.setAction("sync.start.all");
        syncAll.putExtra("sync.extra.type", syncType);
        startService(syncAll);
    }

    /**
     * LOGGING HOOP
     *
     * @param tag     tag that will be used on the adb logcat
     * @param message message for the adb logcat
     */
    public final void log(String tag, String message) {
        // Logs at verbose level, so these messages appear only when logcat shows verbose output.
        Log.v(tag, message);
    }

    private void testAccountSetup() {
        // Adds one account named "Valvotra" of this type, with no password and no extras, and only
        // when no account of the type exists yet, so repeated calls create no duplicates.
        String type = "valvotra.us";

        AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);

        Account[] accounts = accountManager.getAccountsByType(type);

        if (accounts.length == 0) {
            Account account = new Account("Valvotra", type);
            accountManager.addAccountExplicitly(account, null, null);
        }

        accounts = accountManager.getAccountsByType(type);
    }
}
