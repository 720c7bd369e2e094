/*
 * Requests an update sync for the signed-in user and passes the server's SyncResponse to the
 * callback only when it carries changes. A missing user gives error code 1 before any call is
 * made. When data loads, the model must be a SyncResponse, and at least one of its eight lists
 * must be non-null and non-empty, for onSuccess to fire; otherwise neither callback is invoked.
 * API errors become an error response with the server's code and message and no result.
 */
package me.valvotra.swyncme.fragments.contactlist.domain.usecase;

import com.melvitra.support.architecture.UseCase;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.SyncResponse;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;

public class UpdateSync extends UseCase<UpdateSync.RequestValues, UpdateSync.ResponseValues> {
    /**
     * Empty, because the request needs only the signed-in user's credentials, which executeUseCase
     * reads itself.
     */
    public static class RequestValues implements UseCase.RequestValues {

    }

    public static class ResponseValues implements UseCase.ResponseValues {
        public int errorCode;
        public String message;
        /**
         * Null in error responses; in a success response, a SyncResponse with at least one
         * non-empty list.
         */
        public SyncResponse result;

        public ResponseValues(int errorCode, String message, SyncResponse result) {
            this.errorCode = errorCode;
            this.message = message;
            this.result = result;
        }
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        final UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();
        if (userAuthData == null) {
            getUseCaseCallback().onError(new UpdateSync.ResponseValues(1, "get user data error!", null));
            return;
        }
        Valvotra.api()
                .performUpdateSync(userAuthData.getUserID(), userAuthData.getAuthToken(), new OnLoadDetailListener() {
                    @Override
                    public void onDataLoaded(ApiModel apiModel) {
                        // A model of any other type is ignored, and no callback is made.
                        if (apiModel instanceof SyncResponse) {
                            SyncResponse syncResponse = (SyncResponse) apiModel;
                            // For example, if only getGroups holds two entries and the other seven
                            // lists are null or empty, the check passes; if all eight are null or
                            // empty, nothing is reported.
                            if ((
                                    (syncResponse.getDeleteContacts() != null
                                            && ! syncResponse.getDeleteContacts().isEmpty())
                                            || (syncResponse.getDeleteCompanies() != null
                                            && ! syncResponse.getDeleteCompanies().isEmpty())
                                            || (syncResponse.getCompanies() != null
                                            && ! syncResponse.getCompanies().isEmpty())
                                            || (syncResponse.getDeletedGroups() != null
                                            && ! syncResponse.getDeletedGroups().isEmpty())
                                            || (syncResponse.getDeleteSynca() != null
                                            && ! syncResponse.getDeleteSynca().isEmpty())
                                            || (syncResponse.getDeviceContacts() != null
                                            && ! syncResponse.getDeviceContacts().isEmpty())
                                            || (syncResponse.getGroups() != null
                                            && ! syncResponse.getGroups().isEmpty())
                                            || (syncResponse.getSyncaContacts() != null
                                            && ! syncResponse.getSyncaContacts().isEmpty())
                            )) {
                                getUseCaseCallback()
                                        .onSuccess(new UpdateSync.ResponseValues(0, "success", syncResponse));
                            }
                        }
                    }

                    @Override
                    public void onDetailDataLoadError(int errorCode, String message, Throwable ex) {
                        // The Throwable is not forwarded; only the code and message reach the
                        // caller.
                        getUseCaseCallback().onError(new UpdateSync.ResponseValues(errorCode, message, null));
                    }
                });
    }
}
