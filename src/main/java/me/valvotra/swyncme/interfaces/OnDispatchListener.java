/*
 * Reports a dispatch result: a URL, or an error code and message.
 */
package me.valvotra.swyncme.interfaces;

import androidx.annotation.NonNull;

public interface OnDispatchListener {
    void onDispatchSuccess(String url);

    void onDispatchError(int errorCode, @NonNull String errorMessage);
}
