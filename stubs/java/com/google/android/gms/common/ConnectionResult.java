/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Play services): how a
 * GoogleApiClient's connection attempt ended. Play services are not served for this code and need a
 * device.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
