/*
 * Holds the user on a permission screen until a fixed set of runtime permissions is granted, then
 * runs an initial contact sync and moves on to onboarding. onCreate shows a request fragment. The
 * public entry points onClickPermissionRequest and onResumeAfterRequest either ask for permissions
 * or swap in the initial-sync fragment after a network check. The shared userRequestedPermissions
 * flag lets needAdditionalPermissions tell a permanent denial from a first-time ask. A receiver
 * registered between onResume and onPause calls proceed when the sync service broadcasts
 * completion.
 */
package me.valvotra.swyncme.activites;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.util.Arrays;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.fragments.PermissionInitialSyncFragment;
import me.valvotra.swyncme.fragments.PermissionRequestFragment;
import me.valvotra.swyncme.services.SyncIntentService;
import me.valvotra.swyncme.utils.ConnectivityUtil;

/**
 * The permission activity does nothing more than handling the permission logic and contact sync if completed.
 * All permissions are requested in one run here.
 */
public final class PermissionActivity extends AppCompatActivity {

    private static final String TAG = "PermissionActivity";
    /**
     * Matches results in onRequestPermissionsResult; any other request code is passed to super.
     */
    private static final int RC_PERMISSION = 5;


    /**
     * Set when a request is issued or answered, and reset once a permanent denial has been shown.
     * Without it, the denied screen would appear before the first request, because
     * shouldShowRequestPermissionRationale is also false then.
     */
    public boolean userRequestedPermissions = false;

    /**
     * Only registered between onResume and onPause, so a sync-finished broadcast sent while paused
     * is not received here.
     */
    private SyncIntentServiceFinishReceiver receiver = new SyncIntentServiceFinishReceiver();
    private PermissionRequestFragment permissionRequestFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "[onCreate] " + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        ButterKnife.bind(this);

        // Runs only on first creation. After recreation the fragment manager restores the shown
        // fragment, and permissionRequestFragment stays null.
        if (savedInstanceState == null) {
            permissionRequestFragment = PermissionRequestFragment.newInstance(false);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.permission_container, permissionRequestFragment, "permissionfragment")
                    .commit();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reads a stored setup flag that defaults to false. When it is set, the activity goes
        // straight to onboarding once nothing is missing. The check itself may swap in the
        // denied-state fragment.
        if(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getBoolean("me.valvotra.swyncme.setup.flag", false)){
            if(!needAdditionalPermissions(this)) {
                proceed();
            }
        }

        // Registered even when proceed has just run; proceed's isFinishing guard stops a second
        // navigation.
        IntentFilter filter = new IntentFilter(SyncIntentService.BROADCAST_SYNC_FINSIHED.getAction());
        registerReceiver(receiver, filter);
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);

    }


    public void onClickPermissionRequest() {

        //Start 2 processes 1. check permission, 2. start initial sync
        if (needAdditionalPermissions(this)) {
            // The result comes back later through onRequestPermissionsResult, so setting the flag
            // right after the call is enough.
            invokePermissionRequest();
            userRequestedPermissions = true;


        } else {

            // If the helper reports no network, nothing changes and the request fragment stays.
            if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(this)) return;
            // everything is ok proceed with initial contact sync
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.permission_container, PermissionInitialSyncFragment.newInstance(), "permissionupdatefragment")
                    .commit();

        }
    }


    /**
     * After the user granted/denied the permissions, checks them again and
     * continues with the initial contact sync if all are granted.
     */
    public void onResumeAfterRequest() {

        // needAdditionalPermissions is checked first because it can reset the flag and replace the
        // fragment. After a permanent denial it returns true, so the sync fragment is not shown.
        if (!needAdditionalPermissions(this) && userRequestedPermissions) {
            // everything is ok proceed with initial contact sync
            if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(this)) return;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.permission_container, PermissionInitialSyncFragment.newInstance(), "permissionupdatefragment")
                    .commit();

        }
    }

    // Array of permissions needed by the application.
    private static final String[] required = new String[]{"android.permission.READ_SYNC_SETTINGS",
            "android.permission.WRITE_SYNC_SETTINGS", "android.permission.GET_ACCOUNTS", "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS"};



    private void invokePermissionRequest(){
        // Request the permissions that are required at runtime
        ActivityCompat.requestPermissions(this, required, RC_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode){

            case RC_PERMISSION:
                Log.i(TAG, "Permissions may have changed " + Arrays.asList(permissions) + ", " + Arrays.asList(new int[][]{grantResults}));
                // The next needAdditionalPermissions call, for example from onResumeAfterRequest,
                // can now read a missing permission with no rationale as "don't ask again".
                userRequestedPermissions = true;
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }


    }



    /**
     * This method will check if additional permissions need to be requested
     *
     * @param activity to get compat
     * @return true or false
     */
    private boolean needAdditionalPermissions(Activity activity) {

        // Stops at the first missing permission in array order. Only that permission is logged,
        // toasted or triggers the fragment swap.
        for (String permission : required) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {

                Log.w(TAG, permission + " has not been granted.");


                //check if user already declined ones
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && userRequestedPermissions) {
                    Toast.makeText(activity, getString(me.valvotra.swyncme.R.string.permission) + " " + permission + " " + getString(me.valvotra.swyncme.R.string.needed), Toast.LENGTH_SHORT).show();
                    userRequestedPermissions = false; //reset
                    //replace view
                    permissionRequestFragment = PermissionRequestFragment.newInstance(true); //permanently denied flag
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.permission_container, permissionRequestFragment, "permissionfragment")
                            .commit();

                }
                // Returns true whether or not the denied screen was shown, so callers only learn
                // that something is missing.
                return true;
            }
        }
        Log.i(TAG, "All necessary permissions granted.");

        return false;


    }


    public void proceed() {

        // Both onResume and the receiver can call this. The guard keeps a second call from
        // starting onboarding twice.
        if (this.isFinishing()) return;

        Intent intent = new Intent(this, OnboardingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        supportFinishAfterTransition();


    }

    @Override
    public void onBackPressed() {

        //just finish if logged in, else go back to intro
        if (Valvotra.get().userAuthentication().isLoggedIn()) {
            supportFinishAfterTransition();
        } else {
            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            supportFinishAfterTransition();
        }
    }


    /**
     * Broadcast receiver for the finished signal of the sync service; proceeds to onboarding.
     */
    class SyncIntentServiceFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(SyncIntentServiceFinishReceiver.class.getSimpleName(), "[onReceive] " + intent);

            // Defers proceed until onReceive has returned, using the looper of the thread that
            // delivers the broadcast.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    proceed();
                }
            });

        }

    }


}
