/*
 * Hosts onboarding in a single fragment container and records its completion. onCreate adds the
 * onboarding fragment on a fresh start. proceed stores a completion flag in the default shared
 * preferences, opens HomeActivity with a slide transition and finishes this screen.
 */
package me.valvotra.swyncme.activites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import butterknife.ButterKnife;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.onboarding.OnboardingValvotraFragment;

public class OnboardingActivity extends AppCompatActivity {

    private static final String TAG = "OnboardingActivity";

    /**
     * Preference key that proceed sets to true once onboarding is done.
     */
    public static final String SUCCESS_ONBOARDING_FLAG = "me.valvotra.swyncme.onboarding.flag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate] " + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        ButterKnife.bind(this);

        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, and adding it again would create a duplicate.
        if (savedInstanceState == null) {
            final OnboardingValvotraFragment fragment
                    = OnboardingValvotraFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_on_boarding, fragment, "onboardingswyncfragment").commit();
        }
    }

    public void proceed() {
        // Stops a second call from writing the flag and starting HomeActivity again while this
        // screen is already finishing.
        if (isFinishing()) {
            return;
        }

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SUCCESS_ONBOARDING_FLAG, true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads in this process see the flag without waiting.
        editor.apply();

        startActivity(new Intent(this, HomeActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        this.supportFinishAfterTransition();
    }
}
