/*
 * Runs first-time setup on an IntentService worker thread. It requests the private and business
 * contact types, and once both list callbacks arrive it loads the user's profile. The profile is
 * written into the device's own profile contact, a success flag is saved and completion is
 * broadcast. onHandleIntent starts a full sync right away rather than waiting for these callbacks.
 * The static running flag is set on entry and cleared when setup ends or when any load error is
 * reported.
 */
package me.valvotra.swyncme.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvitra.contacts.models.RawContactModel;
import com.melvitra.contacts.utils.ContactInsertUtil;

import java.util.List;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.interfaces.OnLoadListListener;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.Category;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.utils.SyncConstants;

public class SetupService extends IntentService implements OnLoadDetailListener, OnLoadListListener {

    private static final String TAG = "SetupService";

    /**
     * Cleared in endSetupService or on a load error. A null profile leaves it true.
     */
    public static boolean running = false;

    public static final String BROADCAST_ACTION = "me.valvotra.swyncme.setup.BROADCAST";

    public static final String SUCCESS_SETUP_FLAG = "me.valvotra.swyncme.setup.flag";

    /**
     * Counts successful list callbacks, whatever their success argument. The profile load fires
     * exactly when the count reaches 2, so a third callback would not repeat it.
     */
    private int countTypeDownload = 0;

    public SetupService() {
        super("SetupService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "[onHandleIntent] " + intent);
        running = true;
        loadContactInfoTypes();
        setupAccount();
        // Starts right after the requests are issued, not after setup finishes.
        Valvotra.get().startSync(SyncConstants.FULL_SYNC);
    }

    private void loadContactInfoTypes() {
        Log.v(TAG, "[loadContactInfoTypes]");
        UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();

        // Both requests pass this service as listener, so results come back through
        // onDataLoaded(List, boolean) or onDataLoadError.
        Valvotra.api().getAllContactTypes(userAuthData.getUserID(), userAuthData.getAuthToken(),
                Category.PRIVATE, this);
        Valvotra.api().getAllContactTypes(userAuthData.getUserID(), userAuthData.getAuthToken(),
                Category.BUSINESS, this);
    }

    private void loadUserProfile() {
        Log.v(TAG, "[loadUserProfile]");
        UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();

        // The result arrives in onDataLoaded(ApiModel) or onDetailDataLoadError.
        Valvotra.api().getMyProfile(userAuthData.getUserID(), userAuthData.getAuthToken(), this);
    }

    private void insertBaseUserData(BaseUserData userData) {
        Log.v(TAG, "[insertBaseUserData] user " + userData);
        RawContactModel rawContactModel =
                ContactConverter.convertBaseUser2LocalRawContact(userData, getBaseContext());

        // Inserts or updates the converted contact in the device user's profile, passing the fixed
        // strings and SyncConstants.MIMETYPE.
        ContactInsertUtil.insertOrUpdateRawContactIntoUserProfile(getBaseContext(), rawContactModel,
                "Valvotra", "valvotra.us",
                SyncConstants.MIMETYPE);
    }

    private void setupAccount() {
        Log.v(TAG, "[setupAccount] this has been changed to create accounts only from user login!");
    }

    private void endSetupService() {
        Log.v(TAG, "[endSetupService]");
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        // apply() writes the flag asynchronously; the broadcast follows without waiting for the
        // write to reach disk.
        editor.putBoolean(SUCCESS_SETUP_FLAG, true);
        editor.apply();
        sendBroadcast(new Intent(BROADCAST_ACTION));
        // finally stop ourselfs
        stopSelf();
        running = false;
    }

    @Override
    public void onDataLoaded(ApiModel apiModel) {
        Log.v(TAG, "[onDataLoaded] data " + apiModel);
        final BaseUserData userData = (BaseUserData) apiModel;
        if (userData == null) {
            // Returns without inserting, saving the flag or broadcasting.
            return;
        }

        // The contact insert runs off the main thread. onPostExecute runs on the main thread only
        // after the insert completes, so setup is marked finished only once the profile is
        // written.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                insertBaseUserData(userData);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                SetupService.this.endSetupService();
            }
        }.execute();
    }

    @Override
    public void onDetailDataLoadError(int requestType, String message, Throwable throwable) {
        Log.e(TAG, "[onDetailDataLoadError] " + requestType + ", " + message + ", " + throwable);
        // Only clears the flag; no success flag is saved and no broadcast is sent.
        running = false;
    }

    @Override
    public void onDataLoaded(List<ApiModel> data, boolean success) {
        Log.v(TAG, "[onDataLoaded] data " + data + ", reload " + success);
        countTypeDownload++;
        // Reached once both the private and business type lists have reported.
        if (countTypeDownload == 2) {
            loadUserProfile();
        }
    }

    @Override
    public void onDataLoadError(int requestID, String ressource, Throwable t) {
        Log.e(TAG, "[onDataLoadError] " + requestID + ", " + ressource + ", " + t);
        // An error does not increment countTypeDownload, so after one failed type load the count
        // never reaches 2 and the profile is never loaded.
        running = false;
    }
}
