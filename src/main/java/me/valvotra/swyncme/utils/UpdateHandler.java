package me.valvotra.swyncme.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import me.valvotra.swyncme.Valvotra;

/**
 * Checks the saved version code and logs the user out if no valid version code is saved.
 */
public class UpdateHandler {

    private static final String TAG = "UpdateHandler";

    private Context context;

    private static final String KEY_VERSION_CODE = "version";

    public UpdateHandler(Context context) {
        this.context = context;
    }

    /**
     * Logs out when no version is stored or the stored one is 0, then stores 754. Any other stored
     * value is replaced with 754 without a logout, so this logout happens at most once until the
     * stored value is cleared.
     */
    public void start() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains(KEY_VERSION_CODE)) {
            int previousVersionCode = prefs.getInt(KEY_VERSION_CODE, 0);
            if (previousVersionCode == 0) {
                Log.i(TAG, "No version code saved! update to min 2.2! logout user and save new Version code " + 754 + "!");
                Valvotra.get().userAuthentication().logout();
                prefs.edit().putInt(KEY_VERSION_CODE, 754).apply();
                return;
            }
            if (previousVersionCode != 754) {
                // No update needed, but save current version code
                prefs.edit().putInt(KEY_VERSION_CODE, 754).apply();
            }

        } else {
            // No version code saved, e.g. first start
            Log.i(TAG, "No version code saved! update to min 2.2! logout user and save new Version code " + 754 + "!");
            // A first start also logs out, whether or not a user is signed in.
            Valvotra.get().userAuthentication().logout();
            prefs.edit().putInt(KEY_VERSION_CODE, 754).apply();
        }
        
    }

}
