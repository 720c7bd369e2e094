/*
 * Stand-in for com.google.android.gms.common.api.Status (Play services). Play services are not
 * served for this code and need a device; here a status carries whether a call succeeded and the
 * message the place picker stand-in returns with an error.
 */
package com.google.android.gms.common.api;

public final class Status {

    private final boolean success;
    private final String statusMessage;

    /**
     * A failed call's status, with why it failed.
     */
    public Status(String statusMessage) {
        this(false, statusMessage);
    }

    Status(boolean success, String statusMessage) {
        this.success = success;
        this.statusMessage = statusMessage;
    }

    /**
     * A successful call's status.
     */
    public static Status success() {
        return new Status(true, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
