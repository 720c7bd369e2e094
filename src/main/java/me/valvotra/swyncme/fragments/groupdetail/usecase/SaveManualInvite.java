/*
 * Sends a list of contact entries to the server as manual invites for the given user and auth
 * token, and reports only whether that succeeded.
 */
package me.valvotra.swyncme.fragments.groupdetail.usecase;

import com.melvitra.support.architecture.UseCase;

import java.util.ArrayList;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnInteractionListener;
import me.valvotra.swyncme.network.models.api.ApiResponse;

public class SaveManualInvite extends UseCase<SaveManualInvite.RequestValues, SaveManualInvite.ResponseValues> {

    @Override
    protected void executeUseCase(SaveManualInvite.RequestValues requestValues) {
        final ResponseValues responseValues = new ResponseValues();

        // contactsToInvite goes to the API as given, with no empty or null check here; the
        // ApiResponse and the failure's status, body and throwable are dropped, so success and
        // error both carry the same empty ResponseValues.
        Valvotra.api().saveManualInviteToServer(requestValues.userId, requestValues.authToken,
                requestValues.contactsToInvite, new OnInteractionListener() {
                    @Override
                    public void onSuccess(ApiResponse apiResponse) {
                        getUseCaseCallback().onSuccess(responseValues);
                    }

                    @Override
                    public void onFailure(int statusCode, String response, Throwable error) {
                        getUseCaseCallback().onError(responseValues);
                    }
                });
    }

    public final static class RequestValues implements UseCase.RequestValues {

        public Long userId;
        public String authToken;
        public ArrayList<String> contactsToInvite;
    }

    public final static class ResponseValues implements UseCase.ResponseValues {
    }
}
