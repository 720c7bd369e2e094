/*
 * Lazily creates the file-backed DAO for group records under the "groups" name, using a Gson list
 * type of GroupData.
 */
package me.valvotra.swyncme.network.models.datahandler;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.genericdal.GenericDataDao;
import me.valvotra.swyncme.network.models.genericdal.GenericDataFileDao;

public class GroupDataDaoFactory {

    private static final String filename = "groups";

    private static GenericDataDao<GroupData> groupDataDataDao = null;

    /**
     * Protected, so only this package and subclasses can call it. The first call's context builds
     * the shared instance, and later calls return that same instance.
     */
    protected static GenericDataDao getGroupDataDao(Context context) {
        if (groupDataDataDao == null) {
            groupDataDataDao = new GenericDataFileDao<>(
                    context,
                    filename,
                    new TypeToken<List<GroupData>>() {
                    }.getType());
        }
        return groupDataDataDao;
    }
}
