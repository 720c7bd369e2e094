/*
 * Asks the API to remove one contact entry from the user's account and passes the outcome to the
 * use case callback. Each run fills its own ResponseValues. On success, data holds whatever
 * ApiModel the server returned; on error the callback receives the same object with data still
 * null.
 */
package me.valvotra.swyncme.fragments.dialogs.modifydetail.usecase;

import android.util.Log;

import com.melvitra.support.architecture.UseCase;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.api.ApiModel;

public class DeleteAccountContacts extends UseCase<DeleteAccountContacts.RequestValues, DeleteAccountContacts.ResponseValues> {

    private static final String TAG = "DeleteAccountContacts";

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        final ResponseValues responseValues = new ResponseValues();
        Valvotra.api().deleteAccountContacts(requestValues.userId, requestValues.authToken, requestValues.itemToDelete,
                new OnLoadDetailListener() {
                    @Override
                    public void onDataLoaded(ApiModel data) {
                        responseValues.data = data;
                        getUseCaseCallback().onSuccess(responseValues);
                    }

                    @Override
                    public void onDetailDataLoadError(int statusCode, String error, Throwable throwable) {
                        // Status code, message and cause go only to the log. The callback learns
                        // only that the call failed.
                        Log.w(TAG, "[onDetailDataLoadError] " + statusCode + ", " + error + ", " + throwable);
                        getUseCaseCallback().onError(responseValues);
                    }
                });
    }

    public static final class ResponseValues implements UseCase.ResponseValues {
        public ApiModel data;
    }

    public static final class RequestValues implements UseCase.RequestValues {
        public long userId;
        public String authToken;
        /**
         * The item ID of the contact entry to remove, as taken from ContactInfoData by the
         * presenter.
         */
        public String itemToDelete;
    }
}
