/*
 * Adds members to a group and reports the outcome. The request goes through a GroupDataHandler,
 * and the handler's callbacks are mapped to the use case's success or error callback. Only
 * onDataHandlerComplete with the ADD_MEMBER code counts as success; every other callback path
 * reports an error. The response carries no data, so callers learn only which callback fired. The
 * RequestValues fields must be filled in before execution because they are passed straight to
 * addMember.
 */
package me.valvotra.swyncme.activites.search.usecase;

import android.content.Context;
import android.util.Log;

import com.melvitra.support.architecture.UseCase;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.GroupDataHandler;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;

public class UpdateGroup extends UseCase<UpdateGroup.RequestValues, UpdateGroup.ResponseValues> {

    private static final String TAG = "UpdateGroup";

    /**
     * Held for the adapter's lifetime and handed to each GroupDataHandler created in
     * executeUseCase.
     */
    private Context context;

    public UpdateGroup(final Context context) {
        this.context = context;
    }

    @Override
    protected void executeUseCase(final UpdateGroup.RequestValues requestValues) {

        // A single empty ResponseValues instance serves both the success and the error paths, so
        // the outcome is carried only by which callback is invoked.
        final ResponseValues responseValues = new UpdateGroup.ResponseValues();

        // A fresh handler is built on every execution, and the chained addMember call at the end
        // starts the request whose result arrives in one of the four overrides.
        new GroupDataHandler(context, new DataHandlerCallback<GroupData>() {
            // A list result is not the expected answer to an add-member request, so it is reported
            // as an error whatever the code is.
            @Override
            public void onDataListHandlerComplete(final List<GroupData> data, final HandlerResponseCode code) {
                Log.v(TAG, "[onDataListHandlerComplete] " + code.name());
                getUseCaseCallback().onError(responseValues);
            }

            @Override
            public void onDataHandlerComplete(final GroupData data, final HandlerResponseCode code) {
                Log.v(TAG, "[onDataHandlerComplete] " + code.name());
                // Success needs both this callback and the ADD_MEMBER code. For example, non-null
                // data arriving with any other code still goes to onError.
                if (code == HandlerResponseCode.ADD_MEMBER) {
                    getUseCaseCallback().onSuccess(responseValues);
                    return;
                }
                getUseCaseCallback().onError(responseValues);
            }

            // A status result counts as an error even when success is true, because only the
            // single-item path with ADD_MEMBER is accepted.
            @Override
            public void onDataStatusHandlerComplete(final boolean success, final HandlerResponseCode code) {
                Log.v(TAG, "[onDataStatusHandlerComplete] " + success + " " + code.name());
                getUseCaseCallback().onError(responseValues);
            }

            @Override
            public void onDataHandlerError(final HandlerResponseCode code) {
                Log.v(TAG, "[onDataHandlerError] " + code.name());
                getUseCaseCallback().onError(responseValues);
            }
        }).addMember(requestValues.groupId, requestValues.converted);
    }

    /**
     * Both fields start out null and are read without checks, so the caller must set groupId and
     * converted before the use case runs.
     */
    public static final class RequestValues implements UseCase.RequestValues {

        public String groupId;
        public ArrayList<ApiModel> converted;
    }

    public static final class ResponseValues implements UseCase.ResponseValues {}
}
