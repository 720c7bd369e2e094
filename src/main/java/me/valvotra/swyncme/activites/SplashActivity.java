package me.valvotra.swyncme.activites;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.services.SetupService;

/**
 * The launcher. IntroActivity closes itself for a logged-in user and HomeActivity for a logged-out
 * one, so this screen picks where a start lands: the intro when logged out, the permission and
 * first-setup screen until setup is done and the contact permissions are granted, onboarding
 * until it was passed once, else the main screen.
 */
public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends the "Splash" screen view once per process.
        Valvotra.get().getDefaultTracker();

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final Class<? extends Activity> next;
        if (!Valvotra.get().userAuthentication().isLoggedIn()) {
            next = IntroActivity.class;
        } else if (!preferences.getBoolean(SetupService.SUCCESS_SETUP_FLAG, false)
                || !hasPermission(Manifest.permission.READ_CONTACTS)
                || !hasPermission(Manifest.permission.WRITE_CONTACTS)) {
            next = PermissionActivity.class;
        } else if (!preferences.getBoolean(OnboardingActivity.SUCCESS_ONBOARDING_FLAG, false)) {
            next = OnboardingActivity.class;
        } else {
            next = HomeActivity.class;
        }
        Log.i(TAG, "[onCreate] opening " + next.getSimpleName());
        startActivity(new Intent(this, next));
        finish();
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
