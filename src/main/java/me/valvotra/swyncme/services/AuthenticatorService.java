package me.valvotra.swyncme.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import me.valvotra.swyncme.authentication.Authenticator;

/**
 * Bound by the system's AccountManager for the account type "valvotra.us" (declared in
 * res/xml/authenticator.xml). Without it the "Valvotra" account could not be added or listed.
 */
public class AuthenticatorService extends Service {

    private static final String TAG = "AuthenticatorService";

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "[onBind] " + intent);
        return authenticator.getIBinder();
    }
}
