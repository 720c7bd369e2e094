/*
 * Uploads a group's avatar image as a UseCase: executeUseCase hands the group's item ID and the
 * encoded image to a new GroupDataHandler and turns its replies into the use case callback. As in
 * the create use case, only the single-item success callback and the error callback answer the
 * caller, while list and status replies are only logged. The response carries just the handler's
 * code, and any group the handler returns is discarded.
 */
package me.valvotra.swyncme.fragments.groupcreate.usecase;

import android.content.Context;
import android.util.Log;

import com.melvitra.support.architecture.UseCase;

import java.util.List;

import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.UploadData;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.GroupDataHandler;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;

public class UploadImage extends UseCase<UploadImage.RequestValues, UploadImage.ResponseValues> {

    private static final String TAG = "UploadImage";
    /**
     * Context handed to each GroupDataHandler built by executeUseCase.
     */
    private Context context;

    public UploadImage(Context context) {
        this.context = context;
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        // Created per execution and filled by whichever of the success or error callbacks fires.
        final ResponseValues responseValues = new ResponseValues();
        // The handler is built fresh each time, and uploadAvatarImage is called on it with
        // group.getItemID(), so group must be non-null; the presenter skips the call when its
        // group is null.
        new GroupDataHandler(context, new DataHandlerCallback<GroupData>() {
            @Override
            public void onDataListHandlerComplete(List<GroupData> myList, HandlerResponseCode responseCode) {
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
                }
            }

            @Override
            public void onDataHandlerComplete(GroupData payload, HandlerResponseCode responseCode) {
                // The returned payload is not kept; the presenter checks this code for
                // UPLOAD_AVATAR before telling the view the image is up.
                responseValues.responseCode = responseCode;
                getUseCaseCallback().onSuccess(responseValues);
            }

            @Override
            public void onDataStatusHandlerComplete(boolean payload, HandlerResponseCode responseCode) {
                // Logged only, and the caller gets no callback.
                Log.d(TAG, "[onGroupDataStatusHandlerComplete] " + responseCode);
            }

            @Override
            public void onDataHandlerError(HandlerResponseCode errorCode) {
                // The error code is logged and copied into the response. Codes without a case
                // produce no log line.
                switch (errorCode) {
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
                }
                // Set after the log switch, so codes without a case still reach onError.
                responseValues.responseCode = errorCode;
                getUseCaseCallback().onError(responseValues);

            }
        }).uploadAvatarImage(requestValues.group.getItemID(), requestValues.uploadData);
    }

    /**
     * Input for one upload; uploadData is passed on as it stands, and the presenter fills it from
     * its stored uploadData, which is null if no image was ever encoded.
     */
    public static final class RequestValues implements UseCase.RequestValues{
        public GroupData group;
        public UploadData uploadData;
    }

    public static final class ResponseValues implements UseCase.ResponseValues {

        /**
         * Only field of the response, set on success and on error alike.
         */
        public HandlerResponseCode responseCode;

    }
}
