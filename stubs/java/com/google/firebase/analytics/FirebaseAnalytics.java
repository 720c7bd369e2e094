/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics). The real one
 * needs Google Play services and Google's servers, which Robolectric does not have, and its current
 * releases are AndroidX builds. It keeps the members the app calls and only writes a log line.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Nothing is collected or sent anywhere: each call leaves one log line, so what the app would have
 * reported can still be read in the log.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * One instance per process, as with the real library; the context is not needed here.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.v(TAG, "[logEvent] " + name + " " + params);
    }

    /**
     * Null clears the user id, as the app does on logout.
     */
    public void setUserId(String id) {
        Log.v(TAG, "[setUserId] " + id);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.v(TAG, "[setAnalyticsCollectionEnabled] " + enabled);
    }
}
