/*
 * Sends a list of manual members for one group to the API's update call, authenticated with the
 * user's ID and auth token. The result comes back through the use-case callback. A single
 * ResponseValues is created per execution; it carries the API reply on success and goes out empty
 * on failure.
 */
package me.valvotra.swyncme.fragments.dialogs.adddetail.usecase;

import android.util.Log;

import com.melvitra.support.architecture.UseCase;

import java.util.ArrayList;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;

public class UpdateManualMember extends UseCase<UpdateManualMember.RequestValues, UpdateManualMember.ResponseValues> {
    private static final String TAG = "UpdateManualMember";

    @Override
    protected void executeUseCase(final UpdateManualMember.RequestValues values) {
        final UpdateManualMember.ResponseValues responseValues = new UpdateManualMember.ResponseValues();

        // The group ID is passed as the fourth argument, after the credentials. values.user must
        // be non-null because both credentials are read before the call.
        Valvotra.api().updateManualMember( values.members, values.user.getUserID(), values.user.getAuthToken(), values.groupId, new OnLoadDetailListener() {
            @Override
            public void onDataLoaded(ApiModel data) {
                Log.d(TAG, "[onDataLoaded UpdateManualMember] " + data);
                // data is set before onSuccess so the receiver sees the reply.
                responseValues.data = data;
                getUseCaseCallback().onSuccess(responseValues);
            }
            @Override
            public void onDetailDataLoadError(int statusCode, String errorMsg, Throwable t) {
                Log.w(TAG, "[onDetailDataLoadError] " + statusCode + ", " + errorMsg + ", " + t);
                // On failure, onError receives a ResponseValues whose data is null; the error
                // details are only logged.
                getUseCaseCallback().onError(responseValues);
            }
        });
    }

    public static final class RequestValues implements UseCase.RequestValues {
        public ArrayList<ApiModel> members;
        public UserAuthData user;
        public String groupId;
    }

    public static final class ResponseValues implements UseCase.ResponseValues {
        public ApiModel data;
    }
}
