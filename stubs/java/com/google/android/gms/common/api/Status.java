/*
 * Stand-in for com.google.android.gms.common.api.Status (Play services). Play services are not
 * served for this code and need a device; here a status only carries the message the place picker
 * stand-in returns with an error.
 */
package com.google.android.gms.common.api;

public final class Status {

    private final String statusMessage;

    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
