/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (Play services). Play services are
 * not served for this code and need a device; this client connects to nothing, and the Places
 * stand-in answers without it.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    private static final String TAG = "GoogleApiClient";

    private GoogleApiClient() {
    }

    public static final class Builder {

        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            Log.v(TAG, "[build] " + apis);
            return new GoogleApiClient();
        }
    }
}
