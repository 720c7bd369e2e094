/*
 * Runs a full group sync through a GroupDataHandler and reports the outcome to the use case
 * callback. The request carries nothing; executeUseCase creates a handler with an anonymous
 * callback, then calls fullSync. Whichever of the four handler paths fires writes into the single
 * ResponseValues made for that execution and forwards it: list and data completions go to
 * onSuccess, while status and error completions go to onError.
 */
package me.valvotra.swyncme.fragments.groupdetail.usecase;

import android.content.Context;
import android.util.Log;

import com.melvitra.support.architecture.UseCase;

import java.util.List;

import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.GroupDataHandler;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;

public class PerformFullSync extends UseCase<PerformFullSync.RequestValues, PerformFullSync.ResponseValues> {

    private static final String TAG = "PerformFullSync";
    /**
     * Passed to each GroupDataHandler this use case builds.
     */
    private Context context;

    public PerformFullSync(Context context) {
        this.context = context;
    }

    @Override
    protected void executeUseCase(PerformFullSync.RequestValues requestValues) {
        final PerformFullSync.ResponseValues responseValues = new PerformFullSync.ResponseValues();
        // The callback is registered at construction, before fullSync is called, so the handler
        // has a receiver for its report.
        GroupDataHandler groupDataHandler = new GroupDataHandler(context, new DataHandlerCallback<GroupData>() {
            // fullSync reports here, with every group; the caller reads its group back from the
            // cache, so only the code is passed on.
            @Override
            public void onDataListHandlerComplete(List<GroupData> groupDataList, HandlerResponseCode dataHandlerResponseCode) {
                // group stays null on this path and the received list is dropped; responseCode
                // holds the code the handler passed.
                responseValues.responseCode = dataHandlerResponseCode;
                getUseCaseCallback().onSuccess(responseValues);
            }

            // Every code is treated as success; the switch only picks a log message. A completion
            // with FULL_SYNC logs 'full sync succeeded', then stores the GroupData as group and
            // the code as responseCode before onSuccess.
            @Override
            public void onDataHandlerComplete(GroupData data, HandlerResponseCode dataHandlerResponseCode) {
                // A null code throws NullPointerException at this switch, so no callback would
                // fire.
                switch (dataHandlerResponseCode) {
                    case CREATE:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] create succeeded");
                        break;
                    case FULL_SYNC:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] full sync succeeded");
                        break;
                    case UPDATE_SYNC:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] update sync succeeded");
                        break;
                    case DELETE:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] delete succeeded");
                        break;
                    case UPDATE:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] update succeeded");
                        break;
                    case CHANGE_ADMIN:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] change admin succeeded");
                        break;
                    case UPLOAD_AVATAR:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] upload avatar succeeded");
                        break;
                    case DELETE_MEMBER:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] delete member succeeded");
                        break;
                    case LEAVE_GROUP:
                        Log.v(TAG, "[onGroupDataListHandlerComplete] leave group.");
                        break;
                    case ADD_MEMBER:
                        Log.v(TAG, "[onGroupDataListHandlerComplete] add member succeeded.");
                        break;
                    case UPDATE_MEMBER:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] update member succeeded");
                        break;
                    case CHANGE_PERMISSION:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] change permission succeeded");
                        break;
                    case GROUP:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] get group by id succeeded");
                        break;
                }
                responseValues.group = data;
                // responseCode is set for every success so the caller can tell which operation
                // reported.
                responseValues.responseCode = dataHandlerResponseCode;
                getUseCaseCallback().onSuccess(responseValues);
            }

            @Override
            public void onDataStatusHandlerComplete(boolean isSuccess, HandlerResponseCode dataHandlerResponseCode) {
                Log.i(TAG, "[onGroupDataHandlerComplete] " + dataHandlerResponseCode);
                responseValues.responseCode = dataHandlerResponseCode;
                getUseCaseCallback().onError(responseValues);
            }

            @Override
            public void onDataHandlerError(HandlerResponseCode dataHandlerResponseCode) {
                // LEAVE_GROUP and GROUP have no case here, so they reach onError without a log
                // line; every code ends in onError with group null.
                switch (dataHandlerResponseCode) {
                    case CREATE:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] create failed");
                        break;
                    case FULL_SYNC:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] full sync failed");
                        break;
                    case UPDATE_SYNC:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] update sync failed");
                        break;
                    case DELETE:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] delete failed");
                        break;
                    case UPDATE:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] update failed");
                        break;
                    case CHANGE_ADMIN:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] change admin failed");
                        break;
                    case UPLOAD_AVATAR:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] upload avatar failed");
                        break;
                    case DELETE_MEMBER:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] delete member failed");
                        break;
                    case ADD_MEMBER:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] add member failed");
                        break;
                    case UPDATE_MEMBER:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] update member failed");
                        break;
                    case CHANGE_PERMISSION:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] change permission failed");
                        break;
                }
                // Only the failing code is kept, because this path gives no cause to pass on.
                responseValues.responseCode = dataHandlerResponseCode;
                getUseCaseCallback().onError(responseValues);
            }
        });
        // Called with no arguments, so nothing in RequestValues affects the sync.
        groupDataHandler.fullSync();

    }

    /**
     * Empty: the use case needs no input, but the UseCase generic signature requires a
     * RequestValues type.
     */
    public final static class RequestValues implements UseCase.RequestValues {

    }

    /**
     * group is filled only by a single-item data completion; list, status and error completions
     * leave it null and set responseCode alone.
     */
    public final static class ResponseValues implements UseCase.ResponseValues {

        public GroupData group;
        public HandlerResponseCode responseCode;

    }
}
