/*
 * Loads notifications from a local cache or from the server and reports each result to the
 * callback under a notification-specific HandlerResponseCode. The handler is itself the listener
 * for the server request: fetched items are stripped of nulls, reported, and then written over the
 * cache. Cache reads report an error when the DAO returns null, and a server error with code 20
 * gets its own code.
 */
package me.valvotra.swyncme.network.models.datahandler;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnLoadListListener;
import me.valvotra.swyncme.network.models.NotificationData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;

public class NotificationDataHandler extends BaseDataHandler<NotificationData> implements OnLoadListListener{

    private static final String TAG = NotificationDataHandler.class.getSimpleName();

    private UserAuthData userAuthData = null;

    public NotificationDataHandler(Context context, DataHandlerCallback callback) {
        super(NotificationsDataDaoFactory.getNotificationDataDao(context), callback);
        userAuthData = Valvotra.get().userAuthentication().userData();
    }

    public void notifications() {
        Log.v(TAG, "[notifications] Load notifications from storage");
        List<NotificationData> data = mDao.get();
        if (data != null) {
            makeListCallback(data, true, HandlerResponseCode.NOTIFICATIONS);
        } else {
            makeErrorCallback(HandlerResponseCode.NOTIFICATIONS);
        }
    }

    public void notificationById(String id) {
        Log.v(TAG, "[notificationById] Load notification from storage");
        NotificationData data = (NotificationData) mDao.getById(id);
        if (data == null) {
            makeErrorCallback(HandlerResponseCode.NOTIFICATION_BY_ID);
        } else {
            makeCallback(data, true, HandlerResponseCode.NOTIFICATION_BY_ID);
        }
    }

    public void notificationsFromServer() {
        Log.v(TAG, "[notificationsFromServer] Load notifications from server");
        // Passes this handler as the listener, so the reply arrives in onDataLoaded or
        // onDataLoadError below.
        Valvotra.api().getMyNotifications(userAuthData.getUserID(), userAuthData.getAuthToken(), 0, 100, this);
    }

    public void deleteCache() {
        boolean success = mDao.delete();
        makeStatusCallback(success, HandlerResponseCode.DELETE_CACHE);
    }

    /**
     * Nulls in the list, and a null list, are dropped. The result is reported with success true
     * even when empty, for example a reply of [a, null] is delivered as [a].
     */
    @Override
    public void onDataLoaded(List<ApiModel> data, boolean isCache) {
        Log.v(TAG, "[onDataLoaded]");
        List<NotificationData> response = new ArrayList<>();
        if (data != null) {
            for (ApiModel anItem : data) {
                NotificationData item = (NotificationData) anItem;
                if (item != null)
                    response.add(item);
            }
        }
        makeListCallback(response, true, HandlerResponseCode.NOTIFICATIONS_FROM_SERVER);
        // Callers are notified before the cache is rewritten, so a read made during the callback
        // may still see the old notifications.
        addNotifications(response);
    }

    @Override
    public void onDataLoadError(int errorCode, String message, Throwable cause) {
        Log.v(TAG, "[onDataLoadError] " + errorCode + ", " + message);
        // error code 20 means the stored credentials were rejected
        if (20 == errorCode) {
            makeErrorCallback(HandlerResponseCode.NOTIFICATION_INVALID_CREDENTIALS);
        } else {
            makeErrorCallback(HandlerResponseCode.NOTIFICATIONS_FROM_SERVER);
        }
    }

    // replaces the cached notifications with the given ones, unless there are none
    private void addNotifications(List<NotificationData> notifications) {
        Log.v(TAG, "[addNotifications]");
        if (notifications == null || notifications.size() == 0)
            return;

        // Clearing first means notifications the server no longer returns do not remain in the
        // cache.
        mDao.delete();
        mDao.update(notifications);
    }
}
