/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Play services analytics): see
 * GoogleAnalytics. Hits are logged, not sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {

    private static final String TAG = "Tracker";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * The enable* switches only matter for data the real tracker collects on its own; this one
     * collects nothing, so they are only logged.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.v(TAG, "[enableAdvertisingIdCollection] " + enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.v(TAG, "[enableAutoActivityTracking] " + enabled);
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.v(TAG, "[enableExceptionReporting] " + enabled);
    }

    /**
     * Kept for the hits sent after it, as the real tracker does.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.v(TAG, "[send] " + trackingId + " screen " + screenName + " " + params);
    }
}
