/*
 * Handles company records for the signed-in user. Local operations (list, save, update, clear,
 * lookup by id) run straight against the file-backed DAO and report to the callback before
 * returning. Server operations go through Valvotra.api() with the stored user id and auth token,
 * and report later from the API listener. Deleting one company joins both paths: the server delete
 * runs first, and the local record is removed only when it succeeds.
 */
package me.valvotra.swyncme.network.models.datahandler;

import android.content.Context;
import android.util.Log;

import java.util.List;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnInteractionListener;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.CompanyContactData;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.network.models.api.ApiResponse;

public class CompanyUserDataHandler extends BaseDataHandler<CompanyUserData> {

    private static final String TAG = "CompanyUserDataHandler";

    // auth user data
    private UserAuthData userAuthData = null;

    public CompanyUserDataHandler(Context context, DataHandlerCallback<CompanyUserData> callback) {
        super(CompanyUserDataDaoFactory.getCompanyUserDataDao(context), callback);

        // Takes the auth data once, when the handler is built. Every later server call uses this
        // same id and token.
        userAuthData = Valvotra.get().userAuthentication().userData();
    }

    public void companies() {
        // Always reports success and passes on whatever the DAO returns, including an empty list.
        makeListCallback(mDao.get(), true, HandlerResponseCode.COMPANIES);
    }

    public void save(List<CompanyUserData> companies) {
        makeStatusCallback(mDao.save(companies), HandlerResponseCode.SAVE_COMPANIES);
    }

    public void update(List<CompanyUserData> companies) {
        makeStatusCallback(mDao.update(companies), HandlerResponseCode.UPDATE_COMPANIES);
    }

    public void update(CompanyUserData company) {
        makeStatusCallback(mDao.update(company), HandlerResponseCode.UPDATE_COMPANY);
    }

    public void delete() {
        // Clears local company data with no callback, unlike the other operations.
        mDao.delete();
    }

    public void delete(String id) {
        // The local record is removed only inside OnDeletingDetailListener after the server call
        // succeeds. A server error leaves it in place and reports DELETE_COMPANY as an error.
        Valvotra.api().deleteCompany(userAuthData.getUserID(),
                userAuthData.getAuthToken(),
                id,
                new OnDeletingDetailListener(HandlerResponseCode.DELETE_COMPANY, id));
    }

    /**
     * Activate / deactivate company connection
     *
     * @param companyID company ID
     * @param connection {@link CompanyContactData}
     * @param connect whether the connection is allowed
     */
    public void allowCompanyConnection(String companyID, final CompanyContactData connection, boolean connect) {
        final HandlerResponseCode responseCode = HandlerResponseCode.ALLOW_COMPANY_CONNECTION;
        Valvotra.api().allowCompanyConnection(userAuthData.getUserID(),
                userAuthData.getAuthToken(),
                companyID,
                connection,
                connect,
                new OnInteractionListener() {
            @Override
            public void onSuccess(ApiResponse data) {
                makeStatusCallback(true, responseCode);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, Throwable throwable) {
                Log.v(TAG, "errorCode: " + errorCode + " message: " + errorMessage);
                // Error code 81 is reported as VERIFY_COMPANY_VALVOTRA_EMAIL. Every other failure
                // is reported as ALLOW_COMPANY_CONNECTION.
                if(errorCode == 81) {
                    HandlerResponseCode responseCode = HandlerResponseCode.VERIFY_COMPANY_VALVOTRA_EMAIL;
                    makeErrorCallback(responseCode);
                    return;
                }
                makeErrorCallback(responseCode);
            }
        });

    }

    public void addCompany(String companyName) {
        final HandlerResponseCode responseCode = HandlerResponseCode.ADD_COMPANY;
        Valvotra.api().addCompany(userAuthData.getUserID(),
                userAuthData.getAuthToken(),
                companyName,
                new OnLoadDetailListener() {
                    @Override
                    public void onDataLoaded(ApiModel data) {
                        // Success means only that the server returned a non-null model. The new
                        // company is neither passed to the callback nor saved in the DAO.
                        CompanyUserData company = (CompanyUserData) data;
                        boolean succes = false;
                        if(company != null) {
                            succes = true;
                        }
                        makeStatusCallback(succes, responseCode);
                    }

                    @Override
                    public void onDetailDataLoadError(int errorCode, String errorMessage, Throwable throwable) {
                        Log.v(TAG, "errorCode: " + errorCode + " message: " + errorMessage);
                        makeErrorCallback(responseCode);
                    }
                });
    }

    public void getCompanyFromServer(String companyID) {
        final HandlerResponseCode responseCode = HandlerResponseCode.GET_COMPANY_SERVER;
        Valvotra.api().getCompany(userAuthData.getUserID(),
                userAuthData.getAuthToken(),
                companyID,
                new OnLoadDetailListener() {
                    @Override
                    public void onDataLoaded(ApiModel data) {
                        CompanyUserData company = (CompanyUserData) data;
                        // Reports success even when the model is null, and does not store the
                        // fetched company locally.
                        makeCallback(company, true, responseCode);
                    }

                    @Override
                    public void onDetailDataLoadError(int errorCode, String errorMessage, Throwable throwable) {
                        Log.v(TAG, "errorCode: " + errorCode + " message: " + errorMessage);
                        makeErrorCallback(responseCode);
                    }
                });
    }

    public void getCompany(String companyID) {
        CompanyUserData companyNameData = (CompanyUserData) mDao.getById(companyID);
        // A missing id in the local DAO becomes an error under the same GET_COMPANY code.
        if(companyNameData != null) {
            makeCallback(companyNameData, true, HandlerResponseCode.GET_COMPANY);
        } else {
            makeErrorCallback(HandlerResponseCode.GET_COMPANY);
        }
    }

}
