/*
 * Sends the signed-in user's confirmation of an update sync to the API, with a timestamp the
 * caller supplies, and passes the outcome to the use case callback. executeUseCase reads the
 * current user's auth data first. When there is none, it reports error code 1 without a network
 * call. Otherwise the API listener turns a loaded model into a success response with code 0, and
 * turns a load error into an error response with the server's code and message and no result.
 */
package me.valvotra.swyncme.fragments.contactlist.domain.usecase;

import com.melvitra.support.architecture.UseCase;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;

public class ConfirmUpdateSync extends UseCase<ConfirmUpdateSync.RequestValues, ConfirmUpdateSync.ResponseValues> {
    public static class RequestValues implements UseCase.RequestValues {
        /**
         * Set only through the constructor and passed to the API call as given.
         */
        long timestamp;

        public RequestValues(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    public static class ResponseValues implements UseCase.ResponseValues {
        int errorCode;
        String message;
        ApiModel result;

        public ResponseValues(int errorCode, String message, ApiModel result) {
            this.errorCode = errorCode;
            this.message = message;
            this.result = result;
        }
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        final UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();
        if (userAuthData == null) {
            // Code 1 with no result marks a missing signed-in user, as opposed to a server error.
            getUseCaseCallback().onError(new ConfirmUpdateSync.ResponseValues(1, "get user data error!", null));
            return;
        }
        Valvotra.api()
                .confirmUpdateSync(userAuthData.getUserID(), userAuthData.getAuthToken(),
                        requestValues.timestamp, new OnLoadDetailListener() {
                            @Override
                            public void onDataLoaded(ApiModel apiModel) {
                                getUseCaseCallback().onSuccess(new ConfirmUpdateSync.ResponseValues(0, "success", apiModel));
                            }

                            @Override
                            public void onDetailDataLoadError(int errorCode, String message, Throwable ex) {
                                // Only the code and message reach the caller; the Throwable is not
                                // forwarded.
                                getUseCaseCallback().onError(new ConfirmUpdateSync.ResponseValues(errorCode, message, null));
                            }
                        });

    }
}
