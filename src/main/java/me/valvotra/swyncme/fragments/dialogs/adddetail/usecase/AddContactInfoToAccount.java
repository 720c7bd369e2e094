/*
 * Sends a user's profile data to the API's add-contact-info call, authenticated with that user's
 * ID and auth token, and reports the outcome through the use-case callback. The caller fills
 * RequestValues and the use-case base runs executeUseCase. The listener's success or error branch
 * then forwards the one ResponseValues object created for that run.
 */
package me.valvotra.swyncme.fragments.dialogs.adddetail.usecase;

import android.util.Log;

import com.melvitra.support.architecture.UseCase;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.UserProfileData;
import me.valvotra.swyncme.network.models.api.ApiModel;

public class AddContactInfoToAccount extends UseCase<AddContactInfoToAccount.RequestValues, AddContactInfoToAccount.ResponseValues> {
    private static final String TAG = "AddContactInfoToAccount";

    @Override
    protected void executeUseCase(AddContactInfoToAccount.RequestValues values) {
        final AddContactInfoToAccount.ResponseValues responseValues = new AddContactInfoToAccount.ResponseValues();

        // values.user must be non-null, because its ID and token are read before the request
        // starts; a null user throws here instead of reaching the error branch.
        Valvotra.api().addContactInfoToAccount(values.response, values.user.getUserID(), values.user.getAuthToken(), new OnLoadDetailListener() {
            @Override
            public void onDataLoaded(ApiModel data) {
                Log.d(TAG, "[onDataLoaded AddContactInfoToAccount] " + data);
                // The payload is stored before onSuccess so the callback can read it from
                // responseValues.
                responseValues.data = data;
                getUseCaseCallback().onSuccess(responseValues);
            }
            @Override
            public void onDetailDataLoadError(int statusCode, String errorMsg, Throwable t) {
                Log.w(TAG, "[onDetailDataLoadError] " + statusCode + ", " + errorMsg + ", " + t);
                // The error path passes the same ResponseValues with data still null, so status
                // code, message and throwable reach only the log.
                getUseCaseCallback().onError(responseValues);
            }
        });
    }

    public static final class RequestValues implements UseCase.RequestValues {
        public UserProfileData response;
        public UserAuthData user;
    }

    public static final class ResponseValues implements UseCase.ResponseValues {
        public ApiModel data;
    }
}
