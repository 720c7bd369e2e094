/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException. Play services
 * are not served for this code and need a device; the place picker stand-in declares this checked
 * exception so the app's catch clauses compile, but never throws it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
