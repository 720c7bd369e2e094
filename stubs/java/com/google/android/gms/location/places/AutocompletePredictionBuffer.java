/*
 * Stand-in for com.google.android.gms.location.places.AutocompletePredictionBuffer (legacy Places
 * API): the predictions GeoDataApi answers with. Google's place search cannot be had.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;

import java.util.List;

public final class AutocompletePredictionBuffer implements Result {

    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBuffer(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    /**
     * Throws IndexOutOfBoundsException past the end, as a list does.
     */
    public AutocompletePrediction get(int index) {
        return predictions.get(index);
    }
}
