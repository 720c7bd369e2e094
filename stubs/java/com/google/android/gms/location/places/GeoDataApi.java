/*
 * Stand-in for com.google.android.gms.location.places.GeoDataApi (legacy Places API), reached
 * through Places.GeoDataApi. Google's place search cannot be had, so a query is answered with a
 * prediction that is the query itself.
 */
package com.google.android.gms.location.places;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public final class GeoDataApi {

    private static final String TAG = "GeoDataApi";

    GeoDataApi() {
    }

    /**
     * Answers at once, without the client (which never connects here): one prediction whose text
     * is the query, none for an empty query. The bounds are ignored (the real parameter is a
     * LatLngBounds; the app passes null), and so is the filter, since nothing is searched.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query, Object bounds, AutocompleteFilter filter) {
        Log.v(TAG, "[getAutocompletePredictions] " + query);
        List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
        if (!TextUtils.isEmpty(query)) {
            predictions.add(new AutocompletePrediction(query));
        }
        return new PendingResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(predictions));
    }
}
