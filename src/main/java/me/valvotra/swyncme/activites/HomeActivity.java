/*
 * Runs the signed-in home screen. A four-tab bottom bar swaps a fragment into R.id.container
 * through onTabSelected, and intents arriving in onCreate or onNewIntent can jump straight to the
 * Updates tab or to a contact's detail sheet. Each onResume checks the login, requests the contact
 * and sync permissions through Dexter, refreshes the unread badge on the Updates tab from the
 * status API and registers two broadcast receivers, which onPause unregisters again. Tab positions
 * are fixed by the order in which configureBottomBar adds items, and getTabPosition and
 * getTabOfPosition must agree with that order. Back presses walk down a fixed priority list before
 * the activity is allowed to close.
 */
package me.valvotra.swyncme.activites;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.utils.ContactQueryUtil;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.fragments.GroupListFragment;
import me.valvotra.swyncme.fragments.ProfileFragment;
import me.valvotra.swyncme.fragments.SettingsFragment;
import me.valvotra.swyncme.fragments.UpdateFragment;
import me.valvotra.swyncme.fragments.contactdetail.ContactDetailBottomSheetFragment;
import me.valvotra.swyncme.fragments.contactlist.ContactListFragment;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.BaseStatusData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.services.MyFcmListenerService;
import me.valvotra.swyncme.services.SyncIntentService;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.LogoutUtil;

public final class HomeActivity extends AppCompatActivity implements AHBottomNavigation.OnTabSelectedListener {

    /**
     * Intent extra key; when the boolean stored under it is true, openValvotraDeepLink selects the
     * Updates tab instead of opening a contact.
     */
    public final static String EXTRA_BOOLEAN_SHOW_UPDATES = "navigate_updates";

    private static final String TAG = "HomeActivity";

    /**
     * Filled by ButterKnife.bind in onCreate, so it is null before that call.
     */
    @BindView(R.id.navigation)
    AHBottomNavigation bottomNavigation;

    private boolean moveToUpdates = false;

    /**
     * Holds the contact list fragment most recently created by onTabSelected; onBackPressed asks
     * it about selection mode, and it stays null until the first tab has been shown.
     */
    private ContactListFragment contactListFragment;

    /**
     * Set by the first back press on the root tab and cleared by a delayed runnable 2000 ms later;
     * a second press while it is true exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Both receivers are created once per activity, registered in onResume and unregistered in
     * onPause, so they only deliver while the activity is in the foreground.
     */
    private SyncStartedBroadcastReceiver syncProgressReceiver = new SyncStartedBroadcastReceiver();
    private NotificationsUpdateReceiver notificationsUpdateReceiver = new NotificationsUpdateReceiver();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.v(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Binding must come before configureBottomBar, which dereferences bottomNavigation.
        ButterKnife.bind(this);
        setTitle("");
        // The bar is built and the default tab selected first, so a deep link handled on the next
        // line can then override that selection.
        configureBottomBar();

        openValvotraDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        Log.v(TAG, "[onNewIntent]");
        super.onNewIntent(newIntent);
        openValvotraDeepLink(newIntent);
    }

    /**
     * Handles two kinds of intent: one carrying the updates extra, and one with an action and a
     * data URI, whose rows are read for a phone number used as the contact id. Any exception,
     * including the one thrown for a null cursor, is logged and swallowed, and the intent then
     * stays in place because setIntent(null) is skipped.
     */
    private void openValvotraDeepLink(final Intent data) {
        Log.v(TAG, "[openValvotraDeepLink] " + data);
        try {
            if (data != null && data.getBooleanExtra(EXTRA_BOOLEAN_SHOW_UPDATES, false)) {
                Log.v(TAG, "[openValvotraDeepLink] moveToUpdates true.");
                // Selected here: configureBottomBar has already read moveToUpdates (onCreate), and
                // onNewIntent has no other tab selection.
                bottomNavigation.setCurrentItem(getTabPosition(TabFragments.Updates));
                // Clearing the stored intent keeps a later getIntent() from returning this already
                // handled link.
                setIntent(null);
            } else if(data != null && data.getAction() != null && data.getData() != null) {
                Log.v(TAG, "[openValvotraDeepLink] opening contact profile.");
                Cursor cursor = getContentResolver().query(data.getData(),
                        null, null, null, null);
                String tmpValvotraId = "";
                if (cursor == null) {
                    throw new Exception("Cursor is null");
                } else {
                    try {
                        // Each row overwrites the value, so with several rows the number from the
                        // last row is used.
                        while (cursor.moveToNext()) {
                            tmpValvotraId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                    } finally {
                        // Closed in finally so the cursor is released even when reading a column
                        // throws.
                        cursor.close();
                    }
                }

                openContactDetailDialog(tmpValvotraId);
                setIntent(null);
            }
        } catch (Exception exception) {
            Log.w(TAG, "[openValvotraDeepLink]", exception);
        }

    }

    /**
     * Looks the id up through ContactQueryUtil; a match opens the detail bottom sheet, and no
     * match falls back to the Profile tab.
     */
    private void openContactDetailDialog(final String valvotraId) {
        final ContactModel cModel = ContactQueryUtil.getContactByValvotraId(getBaseContext(), valvotraId);

        if (cModel != null) {
            final ContactDetailBottomSheetFragment dialogFragment = ContactDetailBottomSheetFragment.newInstance(cModel, false);
            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
        } else {
            bottomNavigation.setCurrentItem(getTabPosition(TabFragments.Profile));
        }
    }

    private void configureBottomBar() {

        final AHBottomNavigationItem item1 = new AHBottomNavigationItem(getTitleForTab(TabFragments.Valvotra), R.drawable.ic_tab_1);
        final AHBottomNavigationItem item2 = new AHBottomNavigationItem(getTitleForTab(TabFragments.Updates), R.drawable.ic_tab_2);
        final AHBottomNavigationItem item3 = new AHBottomNavigationItem(getTitleForTab(TabFragments.Profile), R.drawable.ic_tab_3);
        final AHBottomNavigationItem item4 = new AHBottomNavigationItem(getTitleForTab(TabFragments.Groups), R.drawable.ic_tab_4);

        //noinspection deprecation
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // The add order sets the positions: Valvotra 0, Groups 1, Updates 2, Profile 3. Reordering
        // these calls requires the same change in getTabPosition and getTabOfPosition.
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item4);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.setBackgroundColor(ContextCompat.getColor(this, R.color.background_navigation));
        bottomNavigation.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, getTheme()));
        bottomNavigation.setTitleTypeface(Typeface.createFromAsset(getAssets(), "fonts/NolanNextRegular.otf"));
        // The listener is attached before setCurrentItem below, so the initial selection reaches
        // onTabSelected and loads the first fragment.
        bottomNavigation.setOnTabSelectedListener(this);

        if (moveToUpdates) {
            bottomNavigation.setCurrentItem(getTabPosition(TabFragments.Updates));
            moveToUpdates = false;
        } else {
            bottomNavigation.setCurrentItem(getTabPosition(TabFragments.Valvotra));
        }
    }

    /**
     * Shows the count as text on the Updates tab badge, so 5 becomes "5"; zero passes an empty
     * string, which clears the badge.
     */
    public void setUpdateNotification(final int count) {
        Log.v(TAG, "[setUpdateNotification] count " + count);
        if (count != 0) {
            bottomNavigation.setNotification(String.valueOf(count), getTabPosition(TabFragments.Updates));
        } else {
            bottomNavigation.setNotification("", getTabPosition(TabFragments.Updates));
        }
    }

    /**
     * Unknown values fall through to the Valvotra title, the same as the Valvotra case.
     */
    private String getTitleForTab(final TabFragments tabfragment) {
        switch (tabfragment) {
            case Updates:
                return getString(R.string.tab_updates);
            case Profile:
                return getString(R.string.tab_profile);
            case Groups:
                return getString(R.string.tab_groups);
            case Valvotra:
            default:
                return getString(R.string.tab_valvotra);

        }
    }

    /**
     * Maps a tab to its bar index; these numbers must match the addItem order in
     * configureBottomBar.
     */
    private int getTabPosition(final TabFragments tabfragment) {
        switch (tabfragment) {
            case Updates:
                return 2;
            case Profile:
                return 3;
            case Groups:
                return 1;
            case Valvotra:
            default:
                return 0;
        }
    }

    /**
     * Inverse of getTabPosition; any index outside 0 to 3 maps back to Valvotra.
     */
    private TabFragments getTabOfPosition(int position) {
        switch (position) {
            case 0:
                return TabFragments.Valvotra;
            case 1:
                return TabFragments.Groups;
            case 2:
                return TabFragments.Updates;
            case 3:
                return TabFragments.Profile;
            default:
                return TabFragments.Valvotra;
        }
    }

    /**
     * Returns true for the four known positions and false otherwise. The tags passed to each
     * replace are the ones findFragmentByTag looks for elsewhere in this class, so renaming a tag
     * breaks those lookups.
     */
    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {
        Log.v(TAG, "[onTabSelected] position " + position + ", was selected " + wasSelected);

        // Unlike the other tabs, this branch ignores wasSelected, so re-tapping the first tab
        // always builds a fresh contact list and replaces the field.
        if (position == getTabPosition(TabFragments.Valvotra)) {
            contactListFragment = new ContactListFragment();
            final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            // commitAllowingStateLoss lets the swap run even after the activity state has been
            // saved, at the cost of the swap possibly not being restored.
            trans.replace(R.id.container, contactListFragment, "ContactListFragment").commitAllowingStateLoss();
            return true;
        } else if (position == getTabPosition(TabFragments.Groups)) {
            if (wasSelected) {
                return true;
            }
            final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.container, new GroupListFragment(), "GroupListFragment").commitAllowingStateLoss();
            return true;
        } else if (position == getTabPosition(TabFragments.Updates)) {
            if (wasSelected) {
                return true;
            }
            final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.container, new UpdateFragment(), "UpdateFragment").commitAllowingStateLoss();
            // Refreshes the badge, and the UpdateFragment's list if it can be found by tag, one
            // second after the asynchronous commit above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadUpdateNotifications();
                }
            }, 1000);
            return true;
        } else if (position == getTabPosition(TabFragments.Profile)) {
            if (wasSelected) {
                return true;
            }
            final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.container, new ProfileFragment(), ProfileFragment.TAG).commitAllowingStateLoss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * One-shot switch: when true, the next back press skips all custom handling, resets the flag
     * and goes straight to the default behaviour.
     */
    public boolean ignoreBackstackHandling = false;

    /**
     * Priority order: a visible settings fragment is swapped back to Profile; any tab other than
     * the first returns to tab 0; a contact list in selection mode leaves it; otherwise a first
     * press shows a toast and a second press within 2000 ms closes. Example: a press at 0 s shows
     * the toast and a press at 1 s exits, but a press at 3 s shows the toast again because the
     * flag was reset at 2 s.
     */
    @Override
    public void onBackPressed() {
        if(ignoreBackstackHandling) {
            ignoreBackstackHandling = false;
            super.onBackPressed();
        } else {
            // Only a fragment added under the tag "settingsfragment" is detected here.
            final SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("settingsfragment");

            if(settingsFragment != null && settingsFragment.isVisible()) {
                final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.replace(R.id.container, new ProfileFragment(), ProfileFragment.TAG).commitAllowingStateLoss();
                return;
            }

            if (bottomNavigation.getCurrentItem() != 0) {
                bottomNavigation.setCurrentItem(0);

            } else if (contactListFragment != null && contactListFragment.isInSelectionMode()) {

                contactListFragment.disableSelection();

            } else if (!doubleBackToExitPressedOnce) {
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Press back again to exit.", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Cleared when a permission is permanently denied; the next onResume then skips the Dexter
     * check once and sets it back to true, so while the denial lasts the check runs on every other
     * resume.
     */
    boolean keepPermissionsChecking = true;

    @Override
    protected void onResume() {
        super.onResume();

        if (!Valvotra.get().userAuthentication().isLoggedIn()) {
            supportFinishAfterTransition();
        }

        // Shows a snackbar with a settings button on the bar whenever any requested permission is
        // denied.
        SnackbarOnAnyDeniedMultiplePermissionsListener snackbarOnAnyDeniedMultiplePermissionsListener = SnackbarOnAnyDeniedMultiplePermissionsListener.Builder
                .with(bottomNavigation, "Access to contacts needed.")
                .withOpenSettingsButton("Settings")
                .build();

        MultiplePermissionsListener permissionsListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(final MultiplePermissionsReport multiplePermissionsReport) {

                // When every permission is granted the badge is reloaded again, on top of the
                // unconditional reload further down.
                if (multiplePermissionsReport.areAllPermissionsGranted()) {
                    reloadUpdateNotifications();
                } else if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                    keepPermissionsChecking = false;
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Cancels the request without showing any rationale.
                permissionToken.cancelPermissionRequest();
            }
        };

        // Combining the two lets the snackbar and the custom handling both receive the same
        // report.
        CompositeMultiplePermissionsListener compositeMultiplePermissionsListener = new CompositeMultiplePermissionsListener(snackbarOnAnyDeniedMultiplePermissionsListener, permissionsListener);

        if (keepPermissionsChecking) {
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.READ_SYNC_SETTINGS,
                            Manifest.permission.WRITE_SYNC_SETTINGS,
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS)
                    .withListener(compositeMultiplePermissionsListener)
                    .check();
        } else {
            keepPermissionsChecking = true;
        }

        // Runs on every resume whatever the permission result, so the badge also refreshes when no
        // permission dialog was shown.
        reloadUpdateNotifications();

        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction(MyFcmListenerService.BROADCAST_NOTIFICATION.getAction());
        // Registered here and unregistered in onPause; the two calls must stay paired, because
        // unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(notificationsUpdateReceiver, broadcastFilter);

        IntentFilter broadcastFilter2 = new IntentFilter();
        broadcastFilter2.addAction(SyncIntentService.BROADCAST_SYNC_FINSIHED.getAction());
        registerReceiver(syncProgressReceiver, broadcastFilter2);
    }

    /**
     * Does nothing without network access. Without stored user data the activity finishes;
     * otherwise the status API is called with the user id and token, and the callback updates the
     * badge and makes any attached UpdateFragment reload its list.
     */
    private void reloadUpdateNotifications() {
        Log.v(TAG, "[reloadUpdateNotifications]");

        if (!ConnectivityUtil.hasNetworkAccess(this)) {
            return;
        }

        final UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();
        if (userAuthData == null) {
            Log.w(TAG, "[reloadUpdateNotifications] null! May should start auth again?");
            supportFinishAfterTransition();
        } else {
            long userId = userAuthData.getUserID();
            String authToken = userAuthData.getAuthToken();

            Valvotra.api().getStatus(userId, authToken, new OnLoadDetailListener() {
                @Override
                public void onDataLoaded(ApiModel data) {
                    final BaseStatusData statusData = (BaseStatusData) data;
                    Log.v(TAG, "[reloadUpdateNotifications.onDataLoaded] unread " + statusData.getUnreadNotCount());
                    setUpdateNotification(statusData.getUnreadNotCount());

                    if (getSupportFragmentManager().findFragmentByTag("UpdateFragment") != null) {
                        ((UpdateFragment) getSupportFragmentManager().findFragmentByTag("UpdateFragment")).forceNotificationListReload();
                    }
                }

                @Override
                public void onDetailDataLoadError(int resultCode, String description, Throwable t) {
                    Log.w(TAG, "[reloadUpdateNotifications.onDetailDataLoadError] " + resultCode + ", " + description);
                    // Result code 20 logs the user out through LogoutUtil; other error codes are
                    // only logged.
                    if (20 == resultCode) {
                        LogoutUtil.logout(HomeActivity.this, true);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(syncProgressReceiver);
        unregisterReceiver(notificationsUpdateReceiver);
    }

    /**
     * Declaration order here is not the bar order; positions come only from getTabPosition.
     */
    private enum TabFragments {
        Valvotra,
        Updates,
        Profile,
        Groups,
    }

    /**
     * Registered in onResume for the sync-finished broadcast; two seconds after each broadcast it
     * tells an attached contact list fragment to reload.
     */
    private class SyncStartedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "[SyncStartedBroadcastReceiver.onReceive] " + intent);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncFinishedTriggerUpdateOnFragments();
                }
            }, 2000);
        }

        private void syncFinishedTriggerUpdateOnFragments() {
            // Lookup or cast failures are caught and logged, so they do not crash the delayed
            // runnable.
            try {
                //ContactListFragment
                if (getSupportFragmentManager().findFragmentByTag("ContactListFragment") != null) {
                    ((ContactListFragment) getSupportFragmentManager().findFragmentByTag("ContactListFragment")).forceUpdate();
                } else if (getSupportFragmentManager().findFragmentByTag("UpdateFragment") != null) {
                    UpdateFragment updateFragment = (UpdateFragment) getSupportFragmentManager().findFragmentByTag("UpdateFragment");
                }
            } catch (Exception exception) {
                Log.w(TAG, "[syncFinishedTriggerUpdateOnFragments]", exception);
            }
        }
    }

    /**
     * Registered for the notification broadcast; one second after each broadcast it reloads the
     * badge and the update list.
     */
    private class NotificationsUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "[NotificationsUpdateReceiver.onReceive] " + intent);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadUpdateNotifications();
                }
            }, 1000);
        }
    }

    /**
     * Static, so a single list is shared by every HomeActivity instance and lives as long as the
     * process.
     */
    public static final List<ContactModel> myValvotraContacts = new ArrayList<>();
}
