package me.valvotra.swyncme.contacts;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import me.valvotra.swyncme.Answer;
import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Session;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.activites.OnboardingActivity;
import me.valvotra.swyncme.activites.SplashActivity;
import me.valvotra.swyncme.fragments.contactdetail.ContactDetailBottomSheetFragment;
import me.valvotra.swyncme.network.models.CompanyContactData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.services.LoadContactsIntentService;
import me.valvotra.swyncme.services.SetupService;
import me.valvotra.swyncme.services.SyncIntentService;
import me.valvotra.swyncme.sync.Phone;
import me.valvotra.swyncme.utils.SyncConstants;
import stubhost.Host;
import stubserver.State;

/**
 * Where the contacts tab's and the detail sheet's jobs start: Max is logged in on the phone with
 * the host's six contacts; Anna Berger (shares private and business) and Markus Huber (shares
 * business only) are on Valvotra under the numbers the phone holds, Sophie Bauer under the mail it
 * holds, without sharing anything yet; Max shares his data with the company "Hotel Alpenblick".
 * The first setup and full sync run as the app runs them, then the app starts from its launcher
 * and lands on the contacts tab.
 */
final class ContactsWorld {

    static final String MAX = "+436641234567";
    static final String ALPENBLICK = "1";

    final Application app = RuntimeEnvironment.getApplication();
    final UserAuthData me;
    final State.User anna;
    final State.User markus;
    final State.User sophie;
    final ActivityController<HomeActivity> home;

    private final AtomicInteger syncsRunning = new AtomicInteger();
    private final AtomicInteger syncsFinished = new AtomicInteger();

    ContactsWorld() throws Exception {
        Host.freshProcess();
        anna = Host.server().createUser("+436641111111", "Anna", "Berger");
        Host.server().addEntry(anna.id, 1, "1", "+43 664 1111111");
        Host.server().addEntry(anna.id, 2, "2", "anna@berger-bau.example.at");
        markus = Host.server().createUser("+436642222222", "Markus", "Huber");
        Host.server().addEntry(markus.id, 2, "14", "+43 1 5333333");
        sophie = Host.server().createUser("+436605555555", "Sophie", "Bauer");
        Host.server().addEntry(sophie.id, 1, "2", "sophie.bauer@example.at");

        me = Session.login(MAX, "Max", "Muster");
        Host.server().addEntry(me.getUserID(), 1, "1", MAX);
        Host.server().addEntry(me.getUserID(), 2, "2", "max@muster.example.at");
        Host.server().verifyMail(me.getUserID(), null);
        Phone.grant(anna.id, me.getUserID(), 3);
        Phone.grant(markus.id, me.getUserID(), 2);
        Answer shared = new Answer();
        Valvotra.api().allowCompanyConnection(me.getUserID(), me.getAuthToken(), ALPENBLICK,
                new CompanyContactData(), true, shared);
        shared.await();

        // The first setup, as the permission screen starts it, ends with the full sync.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_SYNC_SETTINGS,
                Manifest.permission.WRITE_SYNC_SETTINGS);
        final AtomicBoolean synced = new AtomicBoolean();
        IntentFilter syncs = new IntentFilter(SyncIntentService.BROADCAST_SYNC_STARTED.getAction());
        syncs.addAction(SyncIntentService.BROADCAST_SYNC_FINSIHED.getAction());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SyncIntentService.BROADCAST_SYNC_STARTED.getAction().equals(intent.getAction())) {
                    syncsRunning.incrementAndGet();
                } else {
                    syncsRunning.decrementAndGet();
                    syncsFinished.incrementAndGet();
                    synced.set(true);
                }
            }
        }, syncs);
        app.startService(new Intent(app, SetupService.class));
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return synced.get() && PreferenceManager.getDefaultSharedPreferences(app)
                        .getBoolean(SetupService.SUCCESS_SETUP_FLAG, false);
            }
        });
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(OnboardingActivity.SUCCESS_ONBOARDING_FLAG, true).apply();
        final int setupSyncs = syncsFinished.get();

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        if (!HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the launcher opened " + next);
        }
        home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows().contains("Anna Berger") && syncsFinished.get() > setupSyncs;
            }
        });
        // The contacts tab's first check starts a sync; the jobs begin once it is done.
        close();
    }

    /**
     * Lets the syncs and loads the app started run out (quiet for half a second), so that none
     * reaches into the next test's phone and server with this one's login.
     */
    void close() throws Exception {
        Host.waitUntil(Host.quiet(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return syncsRunning.get() > 0 || LoadContactsIntentService.isRunning();
            }
        }));
    }

    HomeActivity activity() {
        return home.get();
    }

    /**
     * The contact list as the screen lays it out, tall enough to hold every row.
     */
    RecyclerView list() {
        RecyclerView list = activity().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /**
     * The texts of the rows, top to bottom, without rows still fading out.
     */
    List<String> rows() {
        RecyclerView list = list();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)).getAdapterPosition() != RecyclerView.NO_POSITION) {
                texts.addAll(Host.texts(list.getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The row showing this contact's or company's name.
     */
    View row(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (list.getChildViewHolder(row).getAdapterPosition() == RecyclerView.NO_POSITION) {
                continue;
            }
            TextView title = row.findViewById(R.id.title);
            if (title == null) {
                title = row.findViewById(R.id.title_company);
            }
            if (title != null && title.getText().toString().equals(name)) {
                return row.findViewById(R.id.list_item_contact) != null
                        ? row.findViewById(R.id.list_item_contact) : row.findViewById(R.id.layout_list_item);
            }
        }
        throw new AssertionError("no row " + name + " in " + Host.texts(list));
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        Host.waitUntil(condition);
    }

    void waitForRows(final String... expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows().equals(java.util.Arrays.asList(expected));
            }
        });
    }

    /**
     * Taps the contact and waits until its detail sheet shows.
     */
    ContactDetailBottomSheetFragment openSheet(String name) throws Exception {
        row(name).performClick();
        Host.idle();
        return sheetOf(activity());
    }

    /**
     * Opens the user's sheet as the Contacts app does: a tap on the "Open Valvotra profile" row
     * of their Valvotra contact sends ACTION_VIEW on that data row, typed by the provider.
     */
    ContactDetailBottomSheetFragment openSheetFromContactsApp(long userId) throws Exception {
        Intent view = Phone.tap(Phone.row(Phone.valvotraRawId(userId), SyncConstants.MIMETYPE));
        return sheetOf(Robolectric.buildActivity(HomeActivity.class, view).setup().get());
    }

    /**
     * Waits until the activity shows a detail sheet with its tabs or its pending page.
     */
    private ContactDetailBottomSheetFragment sheetOf(final HomeActivity activity) throws Exception {
        final AtomicReference<ContactDetailBottomSheetFragment> sheet = new AtomicReference<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    if (f instanceof ContactDetailBottomSheetFragment && f.isResumed()) {
                        View root = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                        ViewPager pager = root.findViewById(R.id.viewpager);
                        if (pager.getAdapter() != null
                                || root.findViewById(R.id.pending_contact_reminder) != null) {
                            sheet.set((ContactDetailBottomSheetFragment) f);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        Host.idle();
        return sheet.get();
    }

    static View screen(DialogFragment dialog) {
        return dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * The texts of the sheet's page fragments, private page first.
     */
    static List<List<String>> pages(ContactDetailBottomSheetFragment sheet) {
        ViewPager pager = screen(sheet).findViewById(R.id.viewpager);
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            pages.add(Host.texts(page.getView()));
        }
        return pages;
    }

    /**
     * The view in this tree showing exactly this text, or null.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * What the app asked the phone to open next, unwrapped from the app chooser it goes through.
     */
    Intent nextStarted() {
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
            return next.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return next;
    }

    /**
     * Whether the phone's contact of this Valvotra user carries the address book mark.
     */
    boolean markedInAddressBook(long userId) {
        Cursor raw = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts.SYNC3},
                ContactsContract.RawContacts.SYNC1 + "=? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?",
                new String[]{String.valueOf(userId), "valvotra.us"}, null);
        try {
            if (!raw.moveToFirst()) {
                throw new AssertionError("no Valvotra contact of user " + userId + " on the phone");
            }
            return String.valueOf(raw.getString(0)).contains("\"isInValvotraAddressbook\":true");
        } finally {
            raw.close();
        }
    }

    /**
     * The phone gets its connection back.
     */
    void goOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /**
     * The phone loses its connection.
     */
    void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
    }
}
