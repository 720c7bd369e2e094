/*
 * Stand-in for io.fabric.sdk.android.Fabric. Fabric and Crashlytics are no longer served and
 * reported crashes to Fabric's servers, which cannot be had; with() only logs which kits the app
 * starts, so Valvotra.onCreate runs as written.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private static final String TAG = "Fabric";

    private Fabric() {
    }

    /**
     * Starts nothing: no kit reports anywhere.
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.v(TAG, "[with] " + kit.getClass().getSimpleName());
        }
    }
}
