/*
 * Removes a member from a group by handing both ids to a GroupDataHandler and turning its callback
 * into a use-case result. Each executeUseCase run builds one ResponseValues and one handler with
 * an anonymous callback, then starts leaveGroup. The handler answers later through one of four
 * callback methods. Only the status-style answer reaches onSuccess, carrying its success flag and
 * code; list, single-group and error answers all end in onError.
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

public class LeaveGroup extends UseCase<LeaveGroup.RequestValues, LeaveGroup.ResponseValues> {

    /**
     * Log tag for every Log.i call in the callback below.
     */
    private static final String TAG = "LeaveGroup";
    /**
     * Used only to build the GroupDataHandler; one instance reuses it for every run.
     */
    private Context context;

    public LeaveGroup(Context context) {
        this.context = context;
    }

    /**
     * Returns as soon as leaveGroup has been started; the outcome arrives later through the
     * callback, which reports via getUseCaseCallback().
     */
    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        // One response per run, captured by the anonymous callback and written by whichever path
        // answers before it reports.
        final ResponseValues responseValues = new ResponseValues();
        // The callback is supplied at construction, so it is in place before leaveGroup is called
        // at the end.
        GroupDataHandler groupDataHandler = new GroupDataHandler(context, new DataHandlerCallback<GroupData>() {
            // A list answer is reported as an error after logging.
            @Override
            public void onDataListHandlerComplete(List<GroupData> groupDataList, HandlerResponseCode responseCode) {
                // Logging only: codes not named here produce no log line because there is no
                // default, and a null code would make the switch throw NullPointerException.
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

                // The code is not copied on this path, so the caller receives responseCode null
                // and success false, the field defaults.
                getUseCaseCallback().onError(responseValues);
            }

            // A single-group answer also ends in onError, though its code is kept.
            @Override
            public void onDataHandlerComplete(GroupData data, HandlerResponseCode responseCode) {
                responseValues.responseCode = responseCode;
                getUseCaseCallback().onError(responseValues);
            }

            // The only success path: an answer of (true, LEAVE_GROUP) reaches onSuccess with
            // success true and responseCode LEAVE_GROUP. A false flag still goes to onSuccess, so
            // callers must read success themselves.
            @Override
            public void onDataStatusHandlerComplete(boolean success, HandlerResponseCode responseCode) {
                responseValues.success = success;
                responseValues.responseCode = responseCode;
                getUseCaseCallback().onSuccess(responseValues);
            }

            @Override
            public void onDataHandlerError(HandlerResponseCode responseCode) {
                // Same per-code logging as the list path, with failure wording.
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
        // Started last, after the callback is wired; both ids are passed in this order as given,
        // with no null or empty check here.
        groupDataHandler.leaveGroup(requestValues.groupId, requestValues.memberId);
    }

    /**
     * Filled by the caller before execution; both fields go straight to leaveGroup.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        public String groupId;
        public String memberId;
    }

    /**
     * Given to both onSuccess and onError; success is set only by the status path.
     */
    public static final class ResponseValues implements UseCase.ResponseValues {
        public HandlerResponseCode responseCode;
        public boolean success;
    }
}
