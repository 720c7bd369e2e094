/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID). The
 * release that has this class is no longer served, and token refreshes come from Google Play
 * services, which Robolectric does not have. It is a plain Service whose onTokenRefresh() the app
 * overrides; the host's part (the start or a test) calls onTokenRefresh() where a phone would.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the push token changes; does nothing unless a subclass overrides it.
     */
    public void onTokenRefresh() {
    }

    /**
     * Nothing binds to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
