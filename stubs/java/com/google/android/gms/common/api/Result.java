/*
 * Stand-in for com.google.android.gms.common.api.Result (Play services): the type of what a
 * PendingResult hands back. Play services are not served for this code and need a device.
 */
package com.google.android.gms.common.api;

public interface Result {
}
