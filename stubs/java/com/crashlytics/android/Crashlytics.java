/*
 * Stand-in for com.crashlytics.android.Crashlytics. Crashlytics is no longer served and reported
 * crashes to Fabric's servers, which cannot be had. It keeps the builder the app calls so that
 * Valvotra.onCreate can hand a kit to Fabric.with; nothing is reported.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private Crashlytics() {
    }

    public static class Builder {

        /**
         * The core's settings are not kept: no crash is reported either way.
         */
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
