/*
 * Lazily creates one file-backed DAO for notifications under the "notifications" file and returns
 * it on every later call, whatever Context is passed then. The Gson TypeToken supplies the generic
 * List<NotificationData> type the DAO needs to read and write its list.
 */
package me.valvotra.swyncme.network.models.datahandler;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.valvotra.swyncme.network.models.NotificationData;
import me.valvotra.swyncme.network.models.genericdal.GenericDataDao;
import me.valvotra.swyncme.network.models.genericdal.GenericDataFileDao;

public class NotificationsDataDaoFactory {

    private static final String FILENAME = "notifications";

    private static GenericDataDao<NotificationData> notificationDataDao;

    public static GenericDataDao getNotificationDataDao(Context ctx) {
        if (notificationDataDao == null) notificationDataDao = new GenericDataFileDao<>(ctx, FILENAME, new TypeToken<List<NotificationData>>() {
        }.getType());
        return notificationDataDao;
    }
}
