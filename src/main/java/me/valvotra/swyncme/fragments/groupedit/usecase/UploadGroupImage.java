/*
 * Uploads an image for a group by passing a group id and an UploadData to
 * GroupDataHandler.uploadAvatarImage and translating the handler's answer into a use-case result.
 * Each run builds a fresh ResponseValues and handler; the anonymous callback copies the handler's
 * code into that response and then reports. A single-group answer is the only path to onSuccess;
 * list, status and error answers all go to onError. Nothing but the code reaches the caller, so
 * any returned group or status flag is dropped.
 */
package me.valvotra.swyncme.fragments.groupedit.usecase;

import android.content.Context;
import android.util.Log;

import com.melvitra.support.architecture.UseCase;

import java.util.List;

import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.UploadData;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.GroupDataHandler;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;

public class UploadGroupImage extends UseCase<UploadGroupImage.RequestValues,UploadGroupImage.ResponseValues> {

    /**
     * Log tag for the callback's per-operation messages.
     */
    private static final String TAG = "UploadGroupImage";
    /**
     * Handed to every GroupDataHandler this instance creates.
     */
    private Context context;

    public UploadGroupImage(Context context) {
        this.context = context;
    }

    /**
     * Returns immediately after the upload is started; the outcome arrives asynchronously through
     * the callback, which reports via getUseCaseCallback().
     */
    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        // One response per run, captured by the callback; every path writes its code here before
        // reporting.
        final ResponseValues responseValues= new ResponseValues();
        // Giving the callback at construction means it is registered before uploadAvatarImage runs
        // at the end of this method.
        GroupDataHandler groupDataHandler = new GroupDataHandler(context, new DataHandlerCallback<GroupData>() {
            @Override
            public void onDataListHandlerComplete(List<GroupData> groupDataList, HandlerResponseCode responseCode) {
                // Logging only, with no default: unnamed codes leave no log line, and a null code
                // would make the switch throw NullPointerException.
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

                // Here the code is stored before the error is reported, so callers can see which
                // operation answered with a list. The failure path below stores it as well.
                responseValues.responseCode = responseCode;
                getUseCaseCallback().onError(responseValues);
            }

            // The success path: an answer like (group, UPLOAD_AVATAR) reaches onSuccess with
            // responseCode UPLOAD_AVATAR; the GroupData itself is not forwarded.
            @Override
            public void onDataHandlerComplete(GroupData data, HandlerResponseCode responseCode) {
                responseValues.responseCode = responseCode;
                getUseCaseCallback().onSuccess(responseValues);
            }

            // A status answer is treated as an error even when its flag is true, because only the
            // code is kept.
            @Override
            public void onDataStatusHandlerComplete(boolean success, HandlerResponseCode responseCode) {
                responseValues.responseCode = responseCode;
                getUseCaseCallback().onError(responseValues);
            }

            @Override
            public void onDataHandlerError(HandlerResponseCode responseCode) {
                // Logs a failure message per code; codes without a case still reach the report
                // below.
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
                // The failing code is stored so callers can tell which operation failed.
                responseValues.responseCode = responseCode;
                getUseCaseCallback().onError(responseValues);
            }
        });
        // Started last, once the callback exists; the id comes first, then the upload payload,
        // both passed as given with no null check here.
        groupDataHandler.uploadAvatarImage(requestValues.groupId, requestValues.uploadData);
    }

    /**
     * Filled by the caller before execution; both fields go unchanged to uploadAvatarImage.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        public UploadData uploadData;
        public String groupId;
    }

    /**
     * Given to both onSuccess and onError; the code is its only content.
     */
    public static final class ResponseValues implements UseCase.ResponseValues {
        public HandlerResponseCode responseCode;
    }
}
