package me.valvotra.swyncme;

import java.util.concurrent.Callable;

import me.valvotra.swyncme.interfaces.OnInteractionListener;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.network.models.api.ApiResponse;
import stubhost.Host;

/**
 * The answer of a call a test makes through the app's Api (its own, or with another person's
 * token): the model, "ok" or the error code.
 */
public final class Answer implements OnLoadDetailListener, OnInteractionListener {

    private volatile Object result;

    @Override
    public void onDataLoaded(ApiModel data) {
        result = data == null ? "ok" : data;
    }

    @Override
    public void onDetailDataLoadError(int errorCode, String errorMessage, Throwable throwable) {
        result = errorCode;
    }

    @Override
    public void onSuccess(ApiResponse response) {
        result = "ok";
    }

    @Override
    public void onFailure(int errorCode, String errorMessage, Throwable throwable) {
        result = errorCode;
    }

    /** Lets the phone run until the call is answered, and gives the answer. */
    public Object await() throws Exception {
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result != null;
            }
        });
        return result;
    }
}
