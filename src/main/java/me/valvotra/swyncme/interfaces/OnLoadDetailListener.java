/*
 * Callback for calls that yield one ApiModel. Errors carry a code, a non-null message and possibly
 * the Throwable behind them.
 */
package me.valvotra.swyncme.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.valvotra.swyncme.network.models.api.ApiModel;

public interface OnLoadDetailListener {

    void onDataLoaded(@NonNull ApiModel data);

    void onDetailDataLoadError(int errorCode, @NonNull String errorMessage, @Nullable Throwable throwable);
}
