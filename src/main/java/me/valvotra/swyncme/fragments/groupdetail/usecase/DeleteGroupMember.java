/*
 * Removes one member from a group through a GroupDataHandler and maps the handler's completion
 * callbacks onto the use case callback. executeUseCase builds a new handler on each call,
 * registering an anonymous DataHandlerCallback first and only then calling removeMember, so
 * whatever the handler reports has a receiver. One ResponseValues instance is created per
 * execution and filled by whichever callback fires: data completions set group and responseCode,
 * while status and error completions set only responseCode.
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

public class DeleteGroupMember extends UseCase<DeleteGroupMember.RequestValues, DeleteGroupMember.ResponseValues> {

    private static final String TAG = "DeleteGroupMember";
    /**
     * Kept for the GroupDataHandler, which is constructed with it on every execution.
     */
    private Context context;

    public DeleteGroupMember(Context context) {
        this.context = context;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        final ResponseValues responseValues = new ResponseValues();
        // The callback object captures responseValues, so all four handler paths write into the
        // same result instance for this execution.
        GroupDataHandler groupDataHandler = new GroupDataHandler(context, new DataHandlerCallback<GroupData>() {
            // A list completion is ignored here: nothing is stored and neither onSuccess nor
            // onError is called for it.
            @Override
            public void onDataListHandlerComplete(List<GroupData> groupDataList, HandlerResponseCode dataHandlerResponseCode) {
            }

            // Every code ends in onSuccess, whatever the operation; the switch only picks a log
            // message. For example, a DELETE_MEMBER completion logs 'delete member succeeded',
            // stores the returned GroupData as group and passes DELETE_MEMBER on as responseCode.
            @Override
            public void onDataHandlerComplete(GroupData data, HandlerResponseCode dataHandlerResponseCode) {
                // A null code would throw NullPointerException at this switch, before
                // responseValues is filled or any callback runs.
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
                // Both the data and the code are stored so callers can see which operation
                // produced the group; the code is not checked against DELETE_MEMBER.
                responseValues.group = data;
                responseValues.responseCode = dataHandlerResponseCode;
                getUseCaseCallback().onSuccess(responseValues);
            }

            // A status-only completion carries no GroupData. It goes to onSuccess or onError
            // according to isSuccess, with just responseCode set.
            @Override
            public void onDataStatusHandlerComplete(boolean isSuccess, HandlerResponseCode dataHandlerResponseCode) {
                Log.i(TAG, "[onGroupDataHandlerComplete] " + dataHandlerResponseCode);
                responseValues.responseCode = dataHandlerResponseCode;
                if (isSuccess) {
                    getUseCaseCallback().onSuccess(responseValues);
                } else {
                    getUseCaseCallback().onError(responseValues);
                }
            }

            // Every code reaches onError with group left null. LEAVE_GROUP and GROUP have no case
            // in this switch, so they are reported without a log line.
            @Override
            public void onDataHandlerError(HandlerResponseCode dataHandlerResponseCode) {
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
                // Only the code is recorded, because this path gives no data or cause to pass on.
                responseValues.responseCode = dataHandlerResponseCode;
                getUseCaseCallback().onError(responseValues);
            }
        });
        // Arguments go as groupId, userType, contactId, which is not the field order of
        // RequestValues.
        groupDataHandler.removeMember(requestValues.groupId, requestValues.userType, requestValues.contactId);

    }

    /**
     * Filled by the caller before execution; the fields are passed to removeMember unchecked.
     */
    public final static class RequestValues implements UseCase.RequestValues {

        public String groupId;
        public String contactId;
        /**
         * Forwarded unchanged as removeMember's second argument.
         */
        public int userType;
    }

    /**
     * group is set only on the data completion path; after a status or error completion it stays
     * null and only responseCode says which operation reported.
     */
    public final static class ResponseValues implements UseCase.ResponseValues {

        public GroupData group;
        public HandlerResponseCode responseCode;
    }
}
