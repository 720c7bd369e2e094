/*
 * Stand-in for com.google.firebase.perf.metrics.Trace (Firebase Performance Monitoring): see
 * FirebasePerformance. A trace measures the time between its start and stop() and logs it; nothing
 * is sent anywhere.
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public final class Trace {

    private static final String TAG = "Trace";

    private final String name;
    private final long startedAt;

    /**
     * Starts the clock at once; FirebasePerformance.startTrace is the only caller.
     */
    public Trace(String name) {
        this.name = name;
        this.startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.v(TAG, "[stop] " + name + " took " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
    }
}
