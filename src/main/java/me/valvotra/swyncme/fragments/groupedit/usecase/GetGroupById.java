/*
 * Fetches one group by id through GroupDataHandler and turns the handler's asynchronous callbacks
 * into the UseCase success or error callback. executeUseCase builds one ResponseValues, gives a
 * callback to a new handler, and then starts the lookup. Whichever handler callback fires fills in
 * that shared object and forwards it. Only a single-group result counts as success; a list result,
 * a status result or a handler error all go to onError. group is set only on the success path.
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

public class GetGroupById
        extends UseCase<GetGroupById.RequestValues, GetGroupById.ResponseValues> {

    private static final String TAG = "GetGroupById";

    /**
     * Passed to each GroupDataHandler that this use case creates.
     */
    private Context context;

    public GetGroupById(Context context) {
        this.context = context;
    }

    @Override
    protected void executeUseCase(final GetGroupById.RequestValues requestValues) {
        // Created once per execution and captured by the callback, so each run has its own result
        // object; if a second callback fires in the same run, it overwrites this object and sends
        // it again.
        final GetGroupById.ResponseValues responseValues = new GetGroupById.ResponseValues();

        // A new handler is made for each execution; its callback may run after executeUseCase has
        // returned.
        GroupDataHandler groupDataHandler = new GroupDataHandler(context, new DataHandlerCallback<GroupData>() {
            @Override
            public void onDataListHandlerComplete(List<GroupData> listData, HandlerResponseCode responseCode) {
                // The switch only logs at info level which operation finished and does not change
                // what the caller receives.
                switch (responseCode) {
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
                    case LEAVE_GROUP:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] group leave succeeded");
                        break;
                    case DELETE_MEMBER:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] delete member succeeded");
                        break;
                    case ADD_MEMBER:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] add member succeeded");
                        break;
                    case UPDATE_MEMBER:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] update member succeeded");
                        break;
                    case CHANGE_PERMISSION:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] change permission succeeded");
                        break;
                    default:
                        break;
                }

                // A list result counts as an error for a single lookup; neither group nor
                // responseCode is set, so the caller sees both as null.
                getUseCaseCallback().onError(responseValues);
            }

            @Override
            public void onDataHandlerComplete(GroupData responseData, HandlerResponseCode responseCode) {
                // The single group from the handler is passed on as given, so group is whatever
                // the handler delivered.
                responseValues.group = responseData;
                responseValues.responseCode = responseCode;

                getUseCaseCallback().onSuccess(responseValues);
            }

            @Override
            public void onDataStatusHandlerComplete(boolean isSuccess, HandlerResponseCode responseCode) {
                // A status-only result carries no group, so it is reported as an error with group
                // left null and the code kept.
                responseValues.responseCode = responseCode;

                getUseCaseCallback().onError(responseValues);
            }

            @Override
            public void onDataHandlerError(HandlerResponseCode responseCode) {

                // Logs which operation failed; a code not listed falls to default, is not logged,
                // and is still forwarded below.
                switch (responseCode) {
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
                    case LEAVE_GROUP:
                        Log.i(TAG, "[onGroupDataListHandlerComplete] leave group failed.");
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
                    default:
                        break;
                }

                // The code is stored before onError so the caller can tell which operation failed;
                // group stays null.
                responseValues.responseCode = responseCode;
                getUseCaseCallback().onError(responseValues);
            }
        });
        // The callback is set before the lookup starts, so any result has a receiver; groupId must
        // be filled in before the use case runs.
        groupDataHandler.groupById(requestValues.groupId);
    }

    public static final class RequestValues implements UseCase.RequestValues {

        /**
         * Id of the group to fetch, read once when the use case runs.
         */
        public String groupId;

    }

    public static final class ResponseValues implements UseCase.ResponseValues {
        /**
         * Operation the handler reported for; null when the run ended with a list result.
         */
        public HandlerResponseCode responseCode;
        /**
         * Non-null only when onSuccess was called, and even then only if the handler supplied a
         * group.
         */
        public GroupData group;

    }


}
