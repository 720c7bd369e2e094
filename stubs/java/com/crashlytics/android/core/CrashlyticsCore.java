/*
 * Stand-in for com.crashlytics.android.core.CrashlyticsCore: see Crashlytics. Nothing is reported,
 * so the builder keeps no settings.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    private CrashlyticsCore() {
    }

    public static class Builder {

        /**
         * Ignored: this stand-in reports nothing, whether disabled or not.
         */
        public Builder disabled(boolean isDisabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
