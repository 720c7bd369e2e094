/*
 * Saves a changed group by passing a GroupData to GroupDataHandler.update and mapping the
 * handler's answer onto the use-case callback. Each executeUseCase run creates one ResponseValues
 * and one handler whose anonymous callback writes the handler's code into that response before
 * reporting. A single-group answer is the only path to onSuccess; list, status and error answers
 * go to onError. The returned group data and any status flag never reach the caller; only the code
 * does.
 */
package me.valvotra.swyncme.fragments.groupedit.usecase;

import android.content.Context;
import android.util.Log;

import com.melvitra.support.architecture.UseCase;

import java.util.List;

import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.GroupDataHandler;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;

public class UpdateGroup extends UseCase<UpdateGroup.RequestValues, UpdateGroup.ResponseValues> {

    /**
     * Log tag for the callback's per-operation messages.
     */
    private static final String TAG = "UpdateGroup";
    /**
     * Passed to each new GroupDataHandler; one instance reuses it across runs.
     */
    private Context context;

    public UpdateGroup(Context context) {
        this.context = context;
    }

    /**
     * Returns right after update is started; the result comes later through one of the four
     * callback methods.
     */
    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        // Shared by all callback paths of this run; it holds only a code, so data and flags from
        // the handler are dropped.
        final ResponseValues responseValues = new ResponseValues();

        // The callback is given at construction, so it exists before update is called at the end.
        GroupDataHandler groupDataHandler = new GroupDataHandler(context, new DataHandlerCallback<GroupData>() {
            @Override
            public void onDataListHandlerComplete(List<GroupData> groupDataList, HandlerResponseCode responseCode) {
                // Logging only: codes not named here are skipped silently, and a null code would
                // throw NullPointerException at the switch.
                switch (responseCode) {
                    case ADD_MEMBER:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] add member succeeded");
                        break;
                    case CHANGE_ADMIN:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] change admin succeeded");
                        break;
                    case CHANGE_PERMISSION:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] change permission succeeded");
                        break;
                    case CREATE:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] create succeeded");
                        break;
                    case DELETE:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] delete succeeded");
                        break;
                    case LEAVE_GROUP:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] group leave succeeded");
                        break;
                    case DELETE_MEMBER:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] delete member succeeded");
                        break;
                    case UPDATE:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] update succeeded");
                        break;
                    case FULL_SYNC:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] full sync succeeded");
                        break;
                    case UPDATE_SYNC:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] update sync succeeded");
                        break;
                    case UPDATE_MEMBER:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] update member succeeded");
                        break;
                    case UPLOAD_AVATAR:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] upload avatar succeeded");
                        break;
                }
                // A list result counts as an error here; the code is copied into the response.
                responseValues.responseCode = responseCode;
                getUseCaseCallback().onError(responseValues);
            }

            // The success path: an answer such as (group, UPDATE) reaches onSuccess with
            // responseCode UPDATE, while the returned GroupData is not passed on.
            @Override
            public void onDataHandlerComplete(GroupData data, HandlerResponseCode responseCode) {
                responseValues.responseCode = responseCode;
                getUseCaseCallback().onSuccess(responseValues);
            }

            // Reported as an error whatever the success flag says, since only the code is copied.
            @Override
            public void onDataStatusHandlerComplete(boolean success, HandlerResponseCode responseCode) {
                responseValues.responseCode = responseCode;
                getUseCaseCallback().onError(responseValues);
            }

            // Failure answer; logs a message for the code before reporting.
            @Override
            public void onDataHandlerError(HandlerResponseCode responseCode) {
                // Codes outside these cases are not logged but are still reported below.
                switch (responseCode) {
                    case ADD_MEMBER:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] add member failed");
                        break;
                    case CHANGE_ADMIN:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] change admin failed");
                        break;
                    case CHANGE_PERMISSION:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] change permission failed");
                        break;
                    case CREATE:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] create failed");
                        break;
                    case DELETE:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] delete failed");
                        break;
                    case LEAVE_GROUP:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] leave group failed.");
                        break;
                    case DELETE_MEMBER:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] delete member failed");
                        break;
                    case UPDATE:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] update failed");
                        break;
                    case FULL_SYNC:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] full sync failed");
                        break;
                    case UPDATE_SYNC:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] update sync failed");
                        break;
                    case UPDATE_MEMBER:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] update member failed");
                        break;
                    case UPLOAD_AVATAR:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] upload avatar failed");
                        break;
                }
                // The failing code is logged and copied into the response.
                responseValues.responseCode = responseCode;
                getUseCaseCallback().onError(responseValues);
            }
        });
        // Started after the callback is wired; groupData is passed as given, with no null check
        // here.
        groupDataHandler.update(requestValues.groupData);
    }

    /**
     * Set by the caller before execution; the whole object is handed to GroupDataHandler.update.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        public GroupData groupData;
    }

    /**
     * Sent to both onSuccess and onError, so callers tell outcomes apart by which one is called
     * and by this code.
     */
    public static final class ResponseValues implements UseCase.ResponseValues {
        public HandlerResponseCode responseCode;
    }

}
