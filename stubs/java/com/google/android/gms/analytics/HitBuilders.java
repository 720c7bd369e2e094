/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Play services analytics): see
 * GoogleAnalytics. Only the screen-view builder the app uses.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        /**
         * A hit is a map of measurement-protocol parameters; "&t" names its type.
         */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
