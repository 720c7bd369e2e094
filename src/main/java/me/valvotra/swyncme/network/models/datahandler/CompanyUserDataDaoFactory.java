/*
 * Lazily creates the DAO for company records, backed by GenericDataFileDao using the "companies"
 * name and a Gson list type of CompanyUserData.
 */
package me.valvotra.swyncme.network.models.datahandler;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.genericdal.GenericDataDao;
import me.valvotra.swyncme.network.models.genericdal.GenericDataFileDao;

public class CompanyUserDataDaoFactory {

    private static final String filename = "companies";

    /** company dao */
    private static GenericDataDao<CompanyUserData> companyUserDataDataDao = null;

    /**
     * The first call builds the DAO with its context. Every later call returns that same instance
     * and does not use its context argument.
     */
    public static GenericDataDao getCompanyUserDataDao(Context context) {
        if (companyUserDataDataDao == null) {
            companyUserDataDataDao = new GenericDataFileDao<>(
                    context,
                    filename,
                    new TypeToken<List<CompanyUserData>>() {
                    }.getType());
        }
        return companyUserDataDataDao;
    }
}
