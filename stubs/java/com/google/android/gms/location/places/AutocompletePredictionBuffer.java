/*
 * Stand-in for com.google.android.gms.location.places.AutocompletePredictionBuffer (legacy Places
 * API): the predictions GeoDataApi answers with. Google's place search cannot be had.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class AutocompletePredictionBuffer implements Result {

    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBuffer(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    /**
     * The stand-in's search cannot fail.
     */
    public Status getStatus() {
        return Status.success();
    }

    public int getCount() {
        return predictions.size();
    }

    /**
     * Throws IndexOutOfBoundsException past the end, as a list does.
     */
    public AutocompletePrediction get(int index) {
        return predictions.get(index);
    }

    /**
     * The predictions are a plain list here, with no native data to free.
     */
    public void release() {
    }
}
