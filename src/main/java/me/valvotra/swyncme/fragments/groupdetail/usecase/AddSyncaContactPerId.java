/*
 * Asks the server API to add one contact, by its id, for the given user and auth token, and turns
 * the listener result into the use case's success or error callback. Both outcomes carry the same
 * empty ResponseValues, so callers learn only whether the call worked.
 */
package me.valvotra.swyncme.fragments.groupdetail.usecase;

import android.util.Log;

import com.melvitra.support.architecture.UseCase;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.api.ApiModel;

public class AddSyncaContactPerId extends UseCase<AddSyncaContactPerId.RequestValues, AddSyncaContactPerId.ResponseValues> {

    private static final String TAG = "AddSyncaContactPerId";

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        final ResponseValues responseValues = new ResponseValues();

        // The returned ApiModel and the failure's status code, body and throwable are not passed
        // on; only the log line records which contactId was involved.
        Valvotra.api().addSyncaContactPerId(requestValues.userId, requestValues.authToken, requestValues.contactId, new OnLoadDetailListener() {
            @Override
            public void onDataLoaded(ApiModel apiModel) {
                Log.v(TAG, "Kontakt " + requestValues.contactId + " hinzugefügt.");
                getUseCaseCallback().onSuccess(responseValues);
            }

            @Override
            public void onDetailDataLoadError(int statusCode, String response, Throwable error) {
                Log.w(TAG, "Kontakt " + requestValues.contactId + " nicht hinzugefügt!");
                getUseCaseCallback().onError(responseValues);
            }
        });
    }

    public final static class RequestValues implements UseCase.RequestValues{

        public Long userId;
        public String authToken;
        public String contactId;
    }

    public final static class ResponseValues implements UseCase.ResponseValues{
    }
}
