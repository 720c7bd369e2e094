/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Play services analytics). It needs
 * Google Play services on a device and Google's servers, which Robolectric does not have. It hands
 * out trackers that only log what they would send.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /**
     * One instance per process, as with the real library; the context is not needed here.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
