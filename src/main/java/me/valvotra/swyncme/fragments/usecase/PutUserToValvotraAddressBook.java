/*
 * Adds the signed-in user to an address book through the API and reports every result through the
 * use case callback, never by a return value. executeUseCase first reads the stored auth data,
 * then checks connectivity, and only when both pass does it issue the asynchronous request. That
 * request's listener fills the same ResponseValues object that the early-exit branches fill.
 */
package me.valvotra.swyncme.fragments.usecase;

import android.content.Context;

import com.melvitra.support.architecture.UseCase;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnLoadListListener;
import me.valvotra.swyncme.network.models.ContactMatchData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.utils.ConnectivityUtil;

/**
 * Adds the signed-in user to a Valvotra address book via the API. Every outcome, including failures
 * before any request, is reported through the use case callback.
 */
public class PutUserToValvotraAddressBook extends UseCase<PutUserToValvotraAddressBook.RequestValues,
        PutUserToValvotraAddressBook.ResponseValues>
{
    private static final String TAG = "PutUserListToValvotraAddressBook";

    // Input parameters
    public static class RequestValues implements UseCase.RequestValues
    {
        /**
         * Passed unchanged to the API call as the match payload.
         */
        public ContactMatchData contactMatchData;
    }

    // Output parameters
    public static class ResponseValues implements UseCase.ResponseValues
    {
        public int errorCode;
        public String errorMsg;
        public boolean networkBailOut;
        List<ApiModel> data = new ArrayList<>();

        public ResponseValues()
        {
        }
    }

    private Context context;

    public PutUserToValvotraAddressBook(Context c)
    {
        this.context = c;
    }

    @Override
    protected void executeUseCase(final PutUserToValvotraAddressBook.RequestValues requestValues)
    {
        // One response object per execution; each branch and the asynchronous listener write into
        // this same instance before handing it to the callback.
        final ResponseValues responseValues = new ResponseValues();

        UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();

        // Without a signed-in user there is no ID or token to send, so the error callback gets a
        // response with errorCode 0, a null errorMsg and networkBailOut false.
        if (userAuthData == null)
        {
            getUseCaseCallback().onError(responseValues);
            return;
        }

        if (ConnectivityUtil.hasNetworkAccess(context))
        {
            Valvotra.api().addUserToAddressbook(userAuthData.getUserID(),
                    userAuthData.getAuthToken(),
                    requestValues.contactMatchData,
                    new OnLoadListListener()
                    {
                        @Override
                        public void onDataLoaded(List<ApiModel> data, boolean errorFlag)
                        {
                            // The API's list replaces the empty default list; errorFlag plays no
                            // part in choosing onSuccess.
                            responseValues.data = data;
                            getUseCaseCallback().onSuccess(responseValues);
                        }

                        @Override
                        public void onDataLoadError(int errorCode, String errorMessage, Throwable throwable)
                        {
                            responseValues.errorCode = errorCode;
                            responseValues.errorMsg = errorMessage;
                            getUseCaseCallback().onError(responseValues);
                        }
                    });
        }
        else
        {
            responseValues.networkBailOut = true;
            // networkBailOut together with the fixed -100 code marks a request that was never
            // sent, as opposed to errors whose codes come from the API listener.
            responseValues.errorCode = -100;
            responseValues.errorMsg = "Network bail out.";
            getUseCaseCallback().onError(responseValues);
        }

    }
}
