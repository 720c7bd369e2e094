/*
 * Outcome callback for calls answered with a bare ApiResponse. A failure gives a code, a message
 * and an optional Throwable.
 */
package me.valvotra.swyncme.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.valvotra.swyncme.network.models.api.ApiResponse;

public interface OnInteractionListener {
    void onSuccess(@NonNull ApiResponse response);
    void onFailure(int errorCode, @NonNull String errorMessage,
                   @Nullable Throwable throwable);
}
