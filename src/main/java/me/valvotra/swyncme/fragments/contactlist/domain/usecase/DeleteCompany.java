/*
 * Asks the API to delete one company for the signed-in user and reports the result through the use
 * case callback. If no auth data is available, executeUseCase reports error code 1 and makes no
 * call. The listener maps a loaded model to a success response with code 0, and maps an error to a
 * response that carries the server's code and message but no result.
 */
package me.valvotra.swyncme.fragments.contactlist.domain.usecase;

import com.melvitra.support.architecture.UseCase;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;

public class DeleteCompany extends UseCase<DeleteCompany.RequestValues, DeleteCompany.ResponseValues> {
    public static class RequestValues implements UseCase.RequestValues, UseCase.ResponseValues {
        /**
         * There is no constructor, so the caller must assign this before execution; the value is
         * sent to the API as it stands.
         */
        public String companyId;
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
    protected void executeUseCase(final RequestValues requestValues) {
        final UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();
        if (userAuthData == null) {
            getUseCaseCallback().onError(new DeleteCompany.ResponseValues(1, "get user data error!", null));
            return;
        }

        Valvotra.api().deleteCompany(userAuthData.getUserID(), userAuthData.getAuthToken(), requestValues.companyId,
                new OnLoadDetailListener() {
            @Override
            public void onDataLoaded(ApiModel apiModel) {
                getUseCaseCallback().onSuccess(new DeleteCompany.ResponseValues(0, "success", apiModel));
            }

            @Override
            public void onDetailDataLoadError(int errorCode, String message, Throwable ex) {
                // The Throwable is dropped; the error response keeps only the server code and
                // message.
                getUseCaseCallback().onError(new DeleteCompany.ResponseValues(errorCode, message, null));
            }
        });

    }
}
