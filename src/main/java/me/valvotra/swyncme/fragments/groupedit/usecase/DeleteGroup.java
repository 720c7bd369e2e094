/*
 * Deletes a group by id through GroupDataHandler and turns the handler's asynchronous callbacks
 * into the UseCase success or error callback. executeUseCase builds one ResponseValues, gives a
 * callback to a new handler, and then starts the delete. Whichever handler callback fires fills in
 * that shared object and forwards it. Only the status callback reports success, and it does so
 * whatever its isSuccess flag says, so a caller must check success as well as responseCode. The
 * other three callbacks all report an error, with responseCode set in every case except a list
 * result.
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

public class DeleteGroup
        extends UseCase<DeleteGroup.RequestValues, DeleteGroup.ResponseValues> {

    private static final String TAG = "DeleteGroup";

    /**
     * Passed to each GroupDataHandler that this use case creates.
     */
    private Context context;

    public DeleteGroup(Context context) {
        this.context = context;
    }

    @Override
    protected void executeUseCase(final DeleteGroup.RequestValues requestValues) {
        // Created once per execution and captured by the callback, so each run has its own result
        // object; if a second callback fires in the same run, it overwrites this object and sends
        // it again.
        final DeleteGroup.ResponseValues responseValues = new DeleteGroup.ResponseValues();

        // A new handler is made for each execution; its callback may run after executeUseCase has
        // returned.
        GroupDataHandler groupDataHandler = new GroupDataHandler(context, new DataHandlerCallback<GroupData>() {
            @Override
            public void onDataListHandlerComplete(List<GroupData> listData, HandlerResponseCode responseCode) {
                // The switch only logs which operation finished and does not change what the
                // caller receives.
                switch (responseCode) {
                    case CREATE:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] create succeeded");
                        break;
                    case FULL_SYNC:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] full sync succeeded");
                        break;
                    case UPDATE_SYNC:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] update sync succeeded");
                        break;
                    case DELETE:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] delete succeeded");
                        break;
                    case UPDATE:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] update succeeded");
                        break;
                    case CHANGE_ADMIN:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] change admin succeeded");
                        break;
                    case UPLOAD_AVATAR:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] upload avatar succeeded");
                        break;
                    case LEAVE_GROUP:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] group leave succeeded");
                        break;
                    case DELETE_MEMBER:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] delete member succeeded");
                        break;
                    case ADD_MEMBER:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] add member succeeded");
                        break;
                    case UPDATE_MEMBER:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] update member succeeded");
                        break;
                    case CHANGE_PERMISSION:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] change permission succeeded");
                        break;
                    default:
                        break;
                }

                // A list result counts as an error for a delete; responseCode is not copied, so
                // the caller sees null there and success false.
                getUseCaseCallback().onError(responseValues);
            }

            @Override
            public void onDataHandlerComplete(GroupData responseData, HandlerResponseCode responseCode) {
                // A single-group result is also reported as an error, but its code is kept for the
                // caller.
                responseValues.responseCode = responseCode;

                getUseCaseCallback().onError(responseValues);
            }

            @Override
            public void onDataStatusHandlerComplete(boolean isSuccess, HandlerResponseCode responseCode) {
                // Example: isSuccess false with code DELETE still goes to onSuccess, carrying
                // success false, so the path alone does not tell whether the delete worked.
                responseValues.success = isSuccess;
                responseValues.responseCode = responseCode;
                getUseCaseCallback().onSuccess(responseValues);
            }

            @Override
            public void onDataHandlerError(HandlerResponseCode responseCode) {

                // Logs which operation failed; a code not listed falls to default, is not logged,
                // and is still forwarded below.
                switch (responseCode) {
                    case CREATE:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] create failed");
                        break;
                    case FULL_SYNC:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] full sync failed");
                        break;
                    case UPDATE_SYNC:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] update sync failed");
                        break;
                    case DELETE:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] delete failed");
                        break;
                    case UPDATE:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] update failed");
                        break;
                    case CHANGE_ADMIN:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] change admin failed");
                        break;
                    case UPLOAD_AVATAR:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] upload avatar failed");
                        break;
                    case LEAVE_GROUP:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] leave group failed.");
                        break;
                    case DELETE_MEMBER:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] delete member failed");
                        break;
                    case ADD_MEMBER:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] add member failed");
                        break;
                    case UPDATE_MEMBER:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] update member failed");
                        break;
                    case CHANGE_PERMISSION:
                        Log.d(TAG, "[onGroupDataListHandlerComplete] change permission failed");
                        break;
                    default:
                        break;
                }

                // The code is stored before onError so the caller can tell which operation failed.
                responseValues.responseCode = responseCode;
                getUseCaseCallback().onError(responseValues);
            }
        });
        // The callback is set before the delete starts, so any result has a receiver; groupId must
        // be filled in before the use case runs.
        groupDataHandler.delete(requestValues.groupId);
    }

    public static final class RequestValues implements UseCase.RequestValues {

        /**
         * Id of the group to delete, read once when the use case runs.
         */
        public String groupId;

    }

    /**
     * success is set only on the onSuccess path.
     */
    public static final class ResponseValues implements UseCase.ResponseValues {
        /**
         * Stays false unless the status callback delivers true.
         */
        public boolean success;
        /**
         * Operation the handler reported for; null when the run ended with a list result.
         */
        public HandlerResponseCode responseCode;

    }


}
