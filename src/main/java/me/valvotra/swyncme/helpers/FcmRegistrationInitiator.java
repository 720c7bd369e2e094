/*
 * Registers the device for push messages on a background thread started by the constructor, so
 * creating the object returns at once and nothing is reported back to the caller. The thread reads
 * the device id and the signed-in user's data, then registers with those values; any exception is
 * only printed.
 */
package me.valvotra.swyncme.helpers;

import android.content.Context;
import android.util.Log;

import com.melvitra.android.library.cloudmessaging.GCMHandler;

import me.valvotra.swyncme.BuildConfig;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.utils.DeviceUtil;

/**
 * Register device to FCM for push notifications.
 */
public class FcmRegistrationInitiator {

    private static final String TAG = "FcmRegInitiator";

    public FcmRegistrationInitiator(final Context context) {
        Log.i(TAG, "Initiating FCM Registration");
        new Thread() {
            @Override
            public void run() {
            try {
                final String deviceId = new DeviceUtil(context).deviceId();
                final UserAuthData userData = Valvotra.get().userAuthentication().userData();
                // Registration needs the user id and auth token from this data, so when it is null
                // the user is logged out and no registration is attempted.
                if (userData == null) {
                    Log.w(TAG, "cannot register gcm without a valid user");
                    Valvotra.get().userAuthentication().logout();
                } else {
                    final GCMHandler gcmRegistrationHandler = new GCMHandler.Builder(BuildConfig.isLiveBackend, deviceId, 7)
                            .setUid(String.valueOf(userData.getUserID()), userData.getAuthToken())
                            .build();
                    final String res = gcmRegistrationHandler.addRegistration(context);
                    Log.i(TAG, "[addRegistration] " + res);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            }
        }.start();
    }
}
