/*
 * Stand-in for io.fabric.sdk.android.Kit (Fabric). Fabric and Crashlytics are no longer served and
 * reported crashes to Fabric's servers; here a kit is only the type that Fabric.with takes.
 */
package io.fabric.sdk.android;

/**
 * Common type of the kits handed to Fabric.with.
 */
public abstract class Kit {
}
