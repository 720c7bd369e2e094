/*
 * Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection (Firebase Performance
 * Monitoring): see FirebasePerformance. Nothing is measured, so the connection is not wrapped.
 */
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /**
     * Hands back the object given, so callers can cast it to the connection type they opened.
     */
    public static Object instrument(Object wrapped) {
        return wrapped;
    }
}
