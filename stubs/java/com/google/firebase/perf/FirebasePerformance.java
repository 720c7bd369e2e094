/*
 * Stand-in for com.google.firebase.perf.FirebasePerformance (Firebase Performance Monitoring). The
 * real one needs Google Play services and Google's servers, which Robolectric does not have, and
 * current releases are AndroidX builds. Traces are only measured and logged.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public final class FirebasePerformance {

    private FirebasePerformance() {
    }

    /**
     * Returns a trace that is already running, as the real startTrace does.
     */
    public static Trace startTrace(String traceName) {
        return new Trace(traceName);
    }
}
