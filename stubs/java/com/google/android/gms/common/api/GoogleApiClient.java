/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (Play services). Play services are
 * not served for this code and need a device; this client connects to nothing, so a connect always
 * succeeds, and the Places stand-in answers without it.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    private static final String TAG = "GoogleApiClient";

    private GoogleApiClient() {
    }

    public ConnectionResult blockingConnect() {
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        Log.v(TAG, "[disconnect]");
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
