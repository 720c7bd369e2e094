/*
 * Hosts the login, registration and verification fragments in a single container and swaps them in
 * answer to the fragments' callbacks. The mInRegistrationMode flag decides whether the back key
 * asks for confirmation before returning to IntroActivity. After a successful verification the
 * activity starts device registration for push messages and moves on to PermissionActivity,
 * finishing itself. Static helpers keep the user's first and last name in the default
 * SharedPreferences.
 */
package me.valvotra.swyncme.activites;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.LoginFragment;
import me.valvotra.swyncme.fragments.RegistrationFragment;
import me.valvotra.swyncme.fragments.VerificationFragment;
import me.valvotra.swyncme.helpers.FcmRegistrationInitiator;

/**
 * AuthenticationActivity
 * <p>
 * This activity is the entry point for new users.
 * Here a user can register a account. After this process
 * non-verified users can verify by providing the verification code they received by an sms
 */
public final class AuthenticationActivity extends AppCompatActivity
        implements LoginFragment.OnLoginFragmentInteractionListener,
        VerificationFragment.OnVerificationFragmentInteractionListener,
        RegistrationFragment.OnRegistrationFragmentInteractionListener {

    private static final String TAG = "AuthenticationActivity";
    /**
     * Boolean intent extra: true opens the registration fragment on first creation, while false or
     * a missing extra opens the login fragment.
     */
    public static final String INTENT_EXTRA_SHOW_REGISTRATION = "activity.showregistration";


    private RegistrationFragment registrationFragment;
    /**
     * True while registration is shown, and onBackPressed then asks for confirmation. The flag
     * changes only in onCreate and showFragment; fragment callbacks that swap in other fragments
     * leave it as it was.
     */
    private boolean mInRegistrationMode;

    public AuthenticationActivity() {
        mInRegistrationMode = false;
    }

    /**
     * Initializes the activity.
     *
     * @param savedInstanceState activity state serialization (if available <code>null</code> otherwise)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate] " + savedInstanceState);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authentication);

        // Called only on first creation; a recreated activity keeps its restored fragment.
        boolean show = getIntent().getBooleanExtra(INTENT_EXTRA_SHOW_REGISTRATION, false);
        if (savedInstanceState == null) {
            showFragment(show);
        } else {
            // The flag is not saved in the state bundle, so it is re-derived from the intent,
            // while the restored fragment stays as it was.
            mInRegistrationMode = show;
        }
    }

    public final void showFragment(boolean showRegistration) {
        // Set before the transaction, so onBackPressed sees the new mode at once.
        mInRegistrationMode = showRegistration;
        if(showRegistration) {
            Log.v(TAG, "[showFragment] show RegistrationFragment");
            // Registration is pushed onto the back stack with reverse animations for popping;
            // onBackPressed never calls super, so the back key does not pop it.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.authentication_container, getRegistrationFragment())
                    .addToBackStack(RegistrationFragment.class.getSimpleName())
                    .commit();

        }else {
            Log.v(TAG, "[showFragment] show LoginFragment");
            if (showRegistration) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.authentication_container, getRegistrationFragment())
                        .commit();
            }else {
                // Login replaces the container's content without a back stack entry.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.authentication_container, LoginFragment.newInstance())
                        .commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In registration mode the user must confirm leaving; choosing no only closes the dialog
        // and keeps the user here.
        if (mInRegistrationMode) {
            final AppCompatActivity context = this;
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.registration_leave_title))
                    .setMessage(getString(R.string.registration_leave_message))

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Returns to IntroActivity with a slide back to the right, then
                            // finishes this activity so it is not left behind.
                            Intent introIntent = new Intent(context, IntroActivity.class);
                            startActivity(introIntent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            supportFinishAfterTransition();
                        }})
                    .setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert).show();

        }else {
            Intent introIntent = new Intent(this, IntroActivity.class);
            startActivity(introIntent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            supportFinishAfterTransition();
        }
    }

    /**
     * Handles the {@link VerificationFragment} callback
     */
    @Override
    public void onVerificationSuccess() {
        // Registration runs first; any exception it throws is caught inside, so proceed still
        // moves on.
        registerGoogleCloudMessaging();
        proceed();
    }

    @Override
    public void onStartVerification(String telephoneNumber) {
        VerificationFragment fragment = VerificationFragment.newInstance(telephoneNumber);
        // Replaced without a back stack entry, so verification has no earlier fragment to return
        // to.
        getSupportFragmentManager().beginTransaction().replace(R.id.authentication_container, fragment).commit();
    }

    @Override
    public void onStartRegistration(String telephoneNumber) {
        // The number is set on the cached fragment before it is shown, so the instance returned by
        // getRegistrationFragment carries it.
        getRegistrationFragment().setTelephoneNumber(telephoneNumber);
        getSupportFragmentManager().beginTransaction().replace(R.id.authentication_container, getRegistrationFragment()).commit();
    }

    private void registerGoogleCloudMessaging() {
        Log.v(TAG, "[registerGoogleCloudMessaging]");
        // Only the constructor is called and the instance is dropped; failures are logged as
        // warnings instead of being passed on.
        try {
            // Register the device
            FcmRegistrationInitiator fcmRegistrationInitiator = new FcmRegistrationInitiator(this);
        } catch (Exception exception) {
            Log.w(TAG, "[registerGoogleCloudMessaging]", exception);
        }
    }

    void proceed() {
        // Moves on to PermissionActivity and finishes this one, so going back from there does not
        // return to authentication.
        Intent permissionIntent = new Intent(this, PermissionActivity.class);
        startActivity(permissionIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        supportFinishAfterTransition();
    }

    private RegistrationFragment getRegistrationFragment() {
        // Created once per activity instance and then reused, so showFragment and
        // onStartRegistration share the same fragment and telephone number.
        if (registrationFragment == null) {
            registrationFragment = RegistrationFragment.newInstance();
        }

        return registrationFragment;
    }

    public static void clearPreferences(final Context context) {
        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Clears the whole default preference file, not only the name keys; apply writes
        // asynchronously.
        preferences.edit().clear().apply();
    }

    public static void storeFirstname(final Context context, String firstname) {
        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored under "user.name.first", the key that loadFirstname reads.
        preferences.edit().putString("user.name.first", firstname).apply();
    }

    public static void storeLastname(final Context context, String lastname) {
        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("user.name.last", lastname).apply();
    }

    public static String loadFirstname(final Context context) {
        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no first name was stored.
        return preferences.getString("user.name.first", "");
    }

    public static String loadLastname(final Context context) {
        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no last name was stored.
        return preferences.getString("user.name.last", "");
    }
}
