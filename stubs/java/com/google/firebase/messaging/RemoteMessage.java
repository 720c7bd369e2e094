/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging), which only
 * Google Play services creates on a phone. Here the host's part (the start or a test) builds one
 * from the message's data map and hands it to FirebaseMessagingService.onMessageReceived.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    /**
     * The map is copied, so later changes by the sender do not reach a message already delivered.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    /**
     * The key/value pairs of the data message, e.g. action, message and deltaSync.
     */
    public Map<String, String> getData() {
        return data;
    }
}
