/*
 * Sends one edited contact entry, wrapped in a UserProfileData, to the API for the given item ID
 * and passes the server's reply on. Each run uses its own ResponseValues. On success its data
 * holds the returned ApiModel, which the presenter handles as either a user or a group. On error
 * the callback receives it with data still null, and the status code and cause are not kept.
 */
package me.valvotra.swyncme.fragments.dialogs.modifydetail.usecase;

import com.melvitra.support.architecture.UseCase;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.UserProfileData;
import me.valvotra.swyncme.network.models.api.ApiModel;

public class EditContactInfoInAccount extends UseCase<EditContactInfoInAccount.RequestValues, EditContactInfoInAccount.ResponseValues> {
    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        final ResponseValues responseValues = new ResponseValues();
        Valvotra.api().editContactInfoInAccount(requestValues.userId, requestValues.authToken, requestValues.itemToUpdate, requestValues.user,
                new OnLoadDetailListener() {
                    @Override
                    public void onDataLoaded(ApiModel data) {
                        responseValues.data = data;
                        getUseCaseCallback().onSuccess(responseValues);
                    }

                    @Override
                    public void onDetailDataLoadError(int statusCode, String error, Throwable throwable) {
                        getUseCaseCallback().onError(responseValues);
                    }
                });
    }

    public static final class ResponseValues implements UseCase.ResponseValues {
        public ApiModel data;
    }

    /**
     * The presenter fills all four fields before execute. user carries a contact list with exactly
     * the one edited entry.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        public long userId;
        public String authToken;
        public String itemToUpdate;
        public UserProfileData user;
    }
}
