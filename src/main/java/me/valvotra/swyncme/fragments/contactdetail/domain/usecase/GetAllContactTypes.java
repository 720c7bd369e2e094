package me.valvotra.swyncme.fragments.contactdetail.domain.usecase;

import com.melvitra.support.architecture.UseCase;

import java.util.List;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnLoadListListener;
import me.valvotra.swyncme.network.models.Category;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * Use this case to call the API route to get all contact types from the server.
 */
public class GetAllContactTypes
        extends UseCase<GetAllContactTypes.RequestValues, GetAllContactTypes.ResponseValues> {

    @Override
    protected void executeUseCase(final RequestValues requestValues) {

        // the response carries no data; only success or error is reported.
        final ResponseValues rv = new ResponseValues();

        // The same listener serves both requests, so the use case callback is invoked once per
        // request: a caller can receive two results, one for each type, each reporting success or
        // error independently.
        OnLoadListListener loadTypesListener = new OnLoadListListener() {
            @Override
            public void onDataLoaded(List<ApiModel> mList, boolean cached) {
                getUseCaseCallback().onSuccess(rv);
            }

            @Override
            public void onDataLoadError(int errorCode, String error, Throwable t) {
                getUseCaseCallback().onError(rv);
            }
        };

        // contact types are loaded for type 1 and type 2
        Valvotra.api().getAllContactTypes(requestValues.user.getUserID(), requestValues.user.getAuthToken(), Category.PRIVATE, loadTypesListener);
        // Each result reaches the callback separately and in whatever order the listener is
        // called; no step waits for both requests.
        Valvotra.api().getAllContactTypes(requestValues.user.getUserID(), requestValues.user.getAuthToken(), Category.BUSINESS, loadTypesListener);
    }

    /**
     * user must be set before execution; its user ID and auth token are sent with both requests.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        public UserAuthData user;
    }

    public static final class ResponseValues implements UseCase.ResponseValues {
    }
}
