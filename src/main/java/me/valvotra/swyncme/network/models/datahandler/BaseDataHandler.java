/*
 * Base for handlers that read and write a data access object and report results through an
 * optional DataHandlerCallback. Subclasses call the make*Callback helpers, which send success to
 * the matching completion method and failure to onDataHandlerError. Each call carries a
 * HandlerResponseCode so one callback can tell the operations apart. When no callback is set, the
 * outcome is only logged.
 */
package me.valvotra.swyncme.network.models.datahandler;

import android.util.Log;

import java.util.List;

import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.network.models.genericdal.GenericDataDao;

public abstract class BaseDataHandler<T> {

    private static final String TAG = "BaseDataHandler";

    protected GenericDataDao mDao;

    protected DataHandlerCallback mCallback;

    public BaseDataHandler(GenericDataDao dataDao, DataHandlerCallback callback) {
        mCallback = callback;
        mDao = dataDao;
    }

    /**
     * On failure the list is dropped, and only the response code reaches onDataHandlerError.
     */
    protected void makeListCallback(List<T> data, boolean success, HandlerResponseCode responseCode) {
        if(mCallback != null) {
            if (success) {
                mCallback.onDataListHandlerComplete(data, responseCode);
            } else {
                mCallback.onDataHandlerError(responseCode);
            }
        } else {
            Log.v(TAG, "[" + responseCode + "] no callback defined");
        }
    }

    protected void makeCallback(T data, boolean success, HandlerResponseCode responseCode) {
        if(mCallback != null) {
            if (success) {
                mCallback.onDataHandlerComplete(data, responseCode);
            } else {
                mCallback.onDataHandlerError(responseCode);
            }
        } else {
            Log.v(TAG, "[" + responseCode + "] no callback defined");
        }
    }

    protected void makeErrorCallback(HandlerResponseCode responseCode) {
        if(mCallback != null) {
            mCallback.onDataHandlerError(responseCode);
        } else {
            Log.v(TAG, "[" + responseCode + "] no callback defined");
        }
    }

    /**
     * Because a false status goes to onDataHandlerError, onDataStatusHandlerComplete only ever
     * receives true.
     */
    protected void makeStatusCallback(boolean success, HandlerResponseCode responseCode) {
        if(mCallback != null) {
            if (success) {
                mCallback.onDataStatusHandlerComplete(success, responseCode);
            } else {
                mCallback.onDataHandlerError(responseCode);
            }
        } else {
            Log.v(TAG, "[" + responseCode + "] no callback defined");
        }
    }

    /**
     * Listener for load details
     */
    protected class OnDeletingDetailListener implements OnLoadDetailListener {

        /**
         * The code reported when the delete finishes, whether it succeeds or fails.
         */
        private HandlerResponseCode responseCode;

        private String id;

        public OnDeletingDetailListener(HandlerResponseCode responseCode, String id) {
            this.responseCode = responseCode;
            this.id = id;
        }

        /**
         * Runs after the server call succeeds. It then removes the local record with the same id
         * and reports the DAO's result, so a failed local delete still ends in onDataHandlerError.
         */
        @Override
        public void onDataLoaded(ApiModel model) {
            boolean stats = mDao.delete(id);
            makeStatusCallback(stats, responseCode);
        }

        @Override
        public void onDetailDataLoadError(int errorCode, String errorMessage, Throwable throwable) {
            Log.v(TAG, "errorCode: " + errorCode + " message: " + errorMessage);
            makeErrorCallback(responseCode);
        }
    }

}
