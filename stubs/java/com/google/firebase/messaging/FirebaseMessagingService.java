/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging).
 * Push messages come from Google Play services and Google's servers, which Robolectric does not
 * have, and current releases are AndroidX builds. It is a plain Service whose
 * onMessageReceived(RemoteMessage) the app overrides; the host's part (the start or a test)
 * delivers a message by calling it with a RemoteMessage it builds.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called for each data message; does nothing unless a subclass overrides it.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Nothing binds to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
