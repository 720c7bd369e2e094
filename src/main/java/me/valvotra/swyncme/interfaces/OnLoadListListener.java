/*
 * Delivers a list of ApiModel items with an isSyncNeeded flag, or an error code, message and
 * optional Throwable.
 */
package me.valvotra.swyncme.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import me.valvotra.swyncme.network.models.api.ApiModel;

public interface OnLoadListListener {

    void onDataLoaded(List<ApiModel> data, boolean isSyncNeeded);

    void onDataLoadError(int errorCode, @NonNull String errorMessage, @Nullable Throwable throwable);
}
