/*
 * Runs one contact synchronization pass against the backend on the calling thread, which must be
 * allowed to block. There are three modes: full, delta and update. Each mode gathers local contact
 * data, starts an API request and a group sync, then polls a pair of volatile flags every 100 ms
 * until both callbacks have reported back. A successful API response is applied in an AsyncTask by
 * handleSyncResponse. That method writes server contacts to the device, deletes removed ones,
 * uploads the newly written contacts again, updates company data and finally confirms the response
 * timestamp.
 */
package me.valvotra.swyncme.services;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.utils.ContactDeleteUtil;
import com.melvitra.contacts.utils.ContactQueryUtil;
import com.melvitra.contacts.utils.ContactsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.helpers.ContactValidationHelper;
import me.valvotra.swyncme.helpers.ContactWriterHelper;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.DeviceContactData;
import me.valvotra.swyncme.network.models.DeviceRequestModel;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.SyncResponse;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.network.models.datahandler.CompanyUserDataDaoFactory;
import me.valvotra.swyncme.network.models.datahandler.CompanyUserDataHandler;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.GroupDataHandler;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;
import me.valvotra.swyncme.utils.DeviceUtil;

/**
 * Responsible for syncing data from / to backend. Make sure to use this in appropriate thread.
 */
public final class Sync {
    
    private static final String TAG             = "Sync";
    /**
     * Broadcast by fullSync once local contacts have been filtered and converted, just before the
     * upload request is sent.
     */
    public static String ACTION_PROGRESS_1 = "broadcast.intent.action.progress.1";
    public static String ACTION_PROGRESS_2 = "broadcast.intent.action.progress.2";

    private final Context context;
    /**
     * Completion flags, one pair per sync mode. The first of each pair is set by the contact API
     * callback and the second by the group handler callback. onPostExecute sets them on the main
     * thread while the syncing thread reads them in its wait loop, and volatile makes those writes
     * visible to that loop.
     */
    private volatile boolean       doContinueFullSync                   = false;
    private volatile boolean       doContinueFullGroupSync              = false;
    private volatile boolean       doContinueDeltaSync                  = false;
    private volatile boolean       doContinueDeltaGroupSync             = false;
    private volatile boolean       doContinueUpdateSync                 = false;
    private volatile boolean       doContinueUpdateGroupSync            = false;

    /**
     * Keeps the context used for the device id, preferences, contact queries and broadcasts;
     * SyncIntentService passes itself and creates a new instance for every sync request.
     */
    Sync(Context context) {
        this.context = context;
    }

    /**
     * Uploads every eligible local contact and waits for both the contact full sync and the group
     * full sync to finish. Unlike deltaSync and updateSync, it checks login itself and returns
     * early when no user is logged in.
     */
    void fullSync() {
        Trace f = FirebasePerformance.startTrace("sync-fullSync");
        Log.i(TAG, "[fullSync]");
        try {
            if (!Valvotra.get().userAuthentication().isLoggedIn()) {
                Log.e(TAG, "[fullSync] Cannot sync without a user logged in!");
                // Stopped here because this return skips the stop at the end of the method.
                f.stop();
                return;
            }

            String deviceId = new DeviceUtil(context).deviceId();
            UserAuthData userdata = Valvotra.get().userAuthentication().userData();
            long userId = userdata.getUserID();
            String authToken = userdata.getAuthToken();

            Log.v(TAG, "[fullSync] Attempting sync for " + userdata);
            final List<ContactModel> simpleContactsForUpload = ContactQueryUtil.getSimpleContactsForUploadParallel(context, "valvotra.us", null);
            for (ContactModel contactModel : simpleContactsForUpload) {
                Log.v(TAG, "[fullSync] Local contact: " + contactModel.getId() + ", " + contactModel);
            }


            ContactsLogger.TimingLogger timings = new ContactsLogger.TimingLogger(TAG, "convert");
            // Contacts rejected by ContactValidationHelper are dropped before the parallel
            // conversion, and the time of each step is recorded as a split and written to the log
            // by dumpToLog.
            List<ContactModel> validContacts = ContactValidationHelper.filterForUpload(simpleContactsForUpload);
            timings.addSplit("[fullSync] filtered");
            List<DeviceContactData> contactList = ContactConverter.convertLocal2APIModelParallel(validContacts, context);
            timings.addSplit("[fullSync] converted parallel");
            timings.dumpToLog();
            // The converted list may be null; this check only guards the size log line.
            if (contactList != null)
                Log.v(TAG, "[fullSync] Kontakte bereit für Upload: " + contactList.size() + " contacts.");
            // Both flags are cleared before either request starts, so a callback that fires
            // quickly cannot have its true value overwritten by this reset.
            doContinueFullSync = false;
            doContinueFullGroupSync = false;
            context.sendBroadcast(new Intent(ACTION_PROGRESS_1));

            // Every outcome sets doContinueFullSync: on an error or a null response right away,
            // otherwise only after the response has been applied. The synced contacts from the
            // response are also stored in LoadContactsIntentService.swnycContactsAfterSync.
            Valvotra.api().performFullSync(new DeviceRequestModel(deviceId, contactList), userId, authToken, new OnLoadDetailListener() {
                @Override
                public void onDetailDataLoadError(int errorCode, String message, Throwable e) {
                    Log.w(TAG, "[fullSync] Error: " + message);
                    doContinueFullSync = true;
                }

                @Override
                public void onDataLoaded(final ApiModel data) {
                    if (data == null) {
                        Log.w(TAG, "[fullSync] Sync response is null.");
                        doContinueFullSync = true;
                        return;
                    }
                    // The response is cast to SyncResponse and applied off the main thread; the
                    // flag flips in onPostExecute only after handleSyncResponse has returned, so
                    // the wait loop below also covers the local contact writes.
                    new AsyncTask<Void, Void, Void>() {
                        @Override protected Void doInBackground(Void... params) {
                            handleSyncResponse((SyncResponse) data);
                            LoadContactsIntentService.swnycContactsAfterSync = ((SyncResponse)data).getSyncaContacts();
                            return null;
                        }

                        @Override protected void onPostExecute(Void result) {
                            doContinueFullSync = true;
                        }
                    }.execute();
                }
            });
            
            // Runs the company handler's delete with a callback that ignores every result, so it
            // plays no part in the wait below.
            new CompanyUserDataHandler(context, new DataHandlerCallback<CompanyUserData>() {
                @Override
                public void onDataHandlerComplete(CompanyUserData data, HandlerResponseCode responseCode) {}

                @Override
                public void onDataHandlerError(HandlerResponseCode responseCode) {}

                @Override
                public void onDataListHandlerComplete(List<CompanyUserData> data, HandlerResponseCode responseCode) {}

                @Override
                public void onDataStatusHandlerComplete(boolean successful, HandlerResponseCode responseCode) {}
            }).delete();
            // Only the error and list-complete callbacks set doContinueFullGroupSync; the other
            // two callbacks leave it unchanged.
            new GroupDataHandler(context, new DataHandlerCallback<GroupData>() {
                @Override
                public void onDataHandlerComplete(GroupData data, HandlerResponseCode responseCode) {}

                @Override
                public void onDataHandlerError(HandlerResponseCode responseCode) {
                    Log.w(TAG, "[fullSync] Error in group sync");
                    doContinueFullGroupSync = true;
                }

                @Override
                public void onDataListHandlerComplete(List<GroupData> data, HandlerResponseCode responseCode) {
                    Log.w(TAG, "[fullSync] Sync group response is completed.");
                    doContinueFullGroupSync = true;
                }

                @Override
                public void onDataStatusHandlerComplete(boolean successful, HandlerResponseCode responseCode) {}
            }).fullSync();

            Log.w(TAG, "[fullSync] do group full Sync");
            // Polls every 100 ms with no timeout: the method continues only once both flags are
            // true, or when an exception such as InterruptedException leaves the loop.
            while(!doContinueFullSync|| !doContinueFullGroupSync){
                Thread.sleep(100);
            }
            Log.v(TAG, "[fullSync] Finished sync for " + userdata);
        } catch (Exception e) {
			// Any exception, including one from the sleep, is only logged, and the trace is still
			// stopped below.
			Log.w(TAG, "[fullSync] Problem in fullSync.", e);
		}
        f.stop();
    }

    /**
     * Sends the response timestamp back as confirmation without waiting for the answer. Success
     * and failure are only logged, and an exception while building the request is caught so it
     * cannot abort handleSyncResponse.
     */
    private void onSyncFinished(long timestamp) {
        Log.v(TAG, "[onSyncFinished] sending confirmation...");
        try {
            UserAuthData userdata = Valvotra.get().userAuthentication().userData();
            long userId = userdata.getUserID();
            String authToken = userdata.getAuthToken();

            Valvotra.api().confirmUpdateSync(userId, authToken, timestamp, new OnLoadDetailListener() {
                @Override
                public void onDataLoaded(ApiModel data) {
                    Log.v(TAG, "[onSyncFinished.onDataLoaded] sending confirmation success.");
                }

                @Override
                public void onDetailDataLoadError(int errorCode, String message, Throwable e) {
                    Log.w(TAG, "[onSyncFinished.onDetailDataLoadError] Problem sending sync confirmation " + errorCode + ", " + message);
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "[onSyncFinished] Problem sending sync confirmation.", e);
        }
    }
    
    /**
     * Uploads contacts inserted, updated or deleted since a stored time in one request, runs a
     * group update sync alongside it, and waits for both. It has no login check of its own;
     * SyncIntentService checks login before calling it.
     */
    void deltaSync() {
        Trace t = FirebasePerformance.startTrace("sync-deltaSync");
        Log.i(TAG, "[deltaSync]");
        // Reset before any request starts, so true values left over from an earlier pass cannot
        // end this wait early.
        doContinueDeltaSync = false;
        doContinueDeltaGroupSync = false;
        try {
            String deviceId = new DeviceUtil(context).deviceId();
            UserAuthData userdata = Valvotra.get().userAuthentication().userData();
            long userId = userdata.getUserID();
            String authToken = userdata.getAuthToken();
            // Reads the time stored under snd_last_time_opened, or 0 when it was never stored; the
            // changed-contact query and the deleted-contact query use this same cutoff.
            long lastCheck = PreferenceManager.getDefaultSharedPreferences(context).getLong("snd_last_time_opened", 0);
            List<ContactModel> updatedAndInsertedContacts = ContactQueryUtil.getUpdatedAndInsertedContacts(context, lastCheck);
            if (updatedAndInsertedContacts != null) {
                Log.v(TAG, "[deltaSync] Local contact/ContactQueryUtil.getUpdatedAndInsertedContacts " + updatedAndInsertedContacts.size()
                        + " contacts. " + updatedAndInsertedContacts);
            }
            updatedAndInsertedContacts = ContactValidationHelper.filterForUpload(updatedAndInsertedContacts);
            List<DeviceContactData> contactList = ContactConverter.convertLocal2APIModel(updatedAndInsertedContacts, context);            
            if (contactList != null) {
                Log.v(TAG, "[deltaSync] Kontakte (aktualisiert) bereit für Upload: " + contactList.size() + " contacts. " + contactList);
            }
            
            // Each deleted id is wrapped in a DeviceContactData built from the id alone, and these
            // go to the request as a list separate from the changed contacts.
            List<String> deletedContactsIds = ContactQueryUtil.getDeletedContactIds(context, lastCheck);
            List<DeviceContactData> deviceContactDataList = new Vector<DeviceContactData>();
            for (String deletedContactId : deletedContactsIds) {
                deviceContactDataList.add(new DeviceContactData(deletedContactId));
            }
            Log.v(TAG, "[deltaSync] " + deviceContactDataList.size() + " Kontakte (gelöscht) bereit für Upload. Deleted contacts, ids " + deletedContactsIds);
            
            DeviceRequestModel deviceRequestModel = new DeviceRequestModel(deviceId, contactList, deviceContactDataList); 
            Log.v(TAG, "[deltaSync] DeviceRequestModel " + deviceRequestModel + " userId " + userId);
            // Same completion rule as fullSync: an error, null data or the end of onPostExecute
            // sets doContinueDeltaSync; unlike fullSync, the synced contacts are not stored in
            // LoadContactsIntentService.
            Valvotra.api().performDeltaSync(deviceRequestModel, userId, authToken, new OnLoadDetailListener() {
                @Override
                public void onDetailDataLoadError(int errorCode, String message, Throwable e) {
                    Log.e(TAG, "[deltaSync] " +errorCode + ", " + message + ", " + e);
                    doContinueDeltaSync = true;
                }

                @Override
                public void onDataLoaded(final ApiModel data) {
                    if (data == null) {
                        Log.w(TAG, "[deltaSync] Sync response is null.");
                        doContinueDeltaSync = true;
                        return;
                    }
                    new AsyncTask<Void, Void, Void>() {
                        @Override protected Void doInBackground(Void... params) {
                            handleSyncResponse((SyncResponse) data);
                            return null;
                        }

                        @Override protected void onPostExecute(Void result) {
                            doContinueDeltaSync = true;
                        }
                    }.execute();
                }
            });
            
            // The group part calls the handler's updateSync, not fullSync; its error and
            // list-complete callbacks set doContinueDeltaGroupSync.
            new GroupDataHandler(context, new DataHandlerCallback<GroupData>() {
                @Override
                public void onDataHandlerComplete(GroupData data, HandlerResponseCode responseCode) {}

                @Override
                public void onDataHandlerError(HandlerResponseCode responseCode) {
                    Log.w(TAG, "[deltaSync] Error in group sync");
                    doContinueDeltaGroupSync = true;
                }

                @Override
                public void onDataListHandlerComplete(List<GroupData> data, HandlerResponseCode responseCode) {
                    Log.w(TAG, "[deltaSync] Sync group response is completed.");
                    doContinueDeltaGroupSync = true;
                }

                @Override
                public void onDataStatusHandlerComplete(boolean successful, HandlerResponseCode responseCode) {}
            }).updateSync();
            
            Log.w(TAG, "[deltaSync] do group deltaSync Sync");
            // Same 100 ms poll as fullSync, over the delta flag pair.
            while(!doContinueDeltaSync || !doContinueDeltaGroupSync){
                Thread.sleep(100);
            }

        } catch (Exception e) {
            // Exceptions are only printed; the trace is stopped either way.
            e.printStackTrace();
        }
        t.stop();
    }

    /**
     * Asks the backend for an update with a request carrying the user id and token, runs a group
     * update sync alongside it, and waits for both; a received response is applied as in the other
     * modes.
     */
    void updateSync() {
        Trace t = FirebasePerformance.startTrace("sync-updateSync");
        Log.i(TAG, "[updateSync]");
        // Own flag pair, cleared before any request for the same reason as in deltaSync.
        doContinueUpdateSync = false;
        doContinueUpdateGroupSync = false;
        try {
            UserAuthData userdata = Valvotra.get().userAuthentication().userData();
            long userId = userdata.getUserID();
            String authToken = userdata.getAuthToken();
            long lastCheck = PreferenceManager.getDefaultSharedPreferences(context).getLong("snd_last_time_opened", 0);
            List<ContactModel> updatedAndInsertedContacts = ContactQueryUtil.getUpdatedAndInsertedContacts(context, lastCheck);
            if (updatedAndInsertedContacts != null) {
                Log.v(TAG, "[updateSync] Local contact/ContactQueryUtil.getUpdatedAndInsertedContacts " + updatedAndInsertedContacts.size()
                        + " contacts. " + updatedAndInsertedContacts);
            }
            updatedAndInsertedContacts = ContactValidationHelper.filterForUpload(updatedAndInsertedContacts);
            List<DeviceContactData> contactList = ContactConverter.convertLocal2APIModel(updatedAndInsertedContacts, context);           
            if (contactList != null) {
                Log.v(TAG, "[updateSync] Kontakte (aktualisiert) bereit für Upload: " + contactList.size() + " contacts. " + contactList);
            }
            
            List<String> deletedContactsIds = ContactQueryUtil.getDeletedContactIds(context, lastCheck);
            List<DeviceContactData> deviceContactDataList = new Vector<DeviceContactData>();
            for (String deletedContactId : deletedContactsIds) {
                deviceContactDataList.add(new DeviceContactData(deletedContactId));
            }
            Log.v(TAG, "[updateSync] " + deviceContactDataList.size() + " Kontakte (gelöscht) bereit für Upload. Deleted contacts, ids " + deletedContactsIds);
            Valvotra.api().performUpdateSync(userId, authToken, new OnLoadDetailListener() {
                @Override
                public void onDetailDataLoadError(int errorCode, String message, Throwable e) {
                    Log.e(TAG, "[updateSync] " +errorCode + ", " + message + ", " + e);
                    doContinueUpdateSync = true;
                }

                @Override
                public void onDataLoaded(final ApiModel data) {
                    // A null response releases the wait without a log line, unlike the other
                    // modes.
                    if (data == null) {                        
                        doContinueUpdateSync = true;
                        return;
                    }
                    new AsyncTask<Void, Void, Void>() {
                        @Override protected Void doInBackground(Void... params) {
                            handleSyncResponse((SyncResponse) data);
                            return null;
                        }

                        @Override protected void onPostExecute(Void result) {
                            doContinueUpdateSync = true;
                        }
                    }.execute();
                }
            });
            
            // Same group updateSync call as deltaSync, reporting through
            // doContinueUpdateGroupSync.
            new GroupDataHandler(context, new DataHandlerCallback<GroupData>() {
                @Override
                public void onDataHandlerComplete(GroupData data, HandlerResponseCode responseCode) {}

                @Override
                public void onDataHandlerError(HandlerResponseCode responseCode) {
                    Log.w(TAG, "[updateSync] Error in group sync");
                    doContinueUpdateGroupSync = true;
                }

                @Override
                public void onDataListHandlerComplete(List<GroupData> data, HandlerResponseCode responseCode) {
                    Log.w(TAG, "[updateSync] Sync group response is completed.");
                    doContinueUpdateGroupSync = true;
                }

                @Override
                public void onDataStatusHandlerComplete(boolean successful, HandlerResponseCode responseCode) {}
            }).updateSync();
            
            Log.w(TAG, "[updateSync] do group deltaSync Sync");
            // Same 100 ms poll, over the update flag pair.
            while(!doContinueUpdateSync || !doContinueUpdateGroupSync){
                Thread.sleep(100);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        t.stop();
    }

    /**
     * Sends the contacts that handleSynca has just written to the device back to the backend as a
     * delta sync with an empty deletion list, and blocks until that request is done. Its response
     * goes through handleSyncResponse again, which may call this method again; the chain stops
     * once a response writes no new contacts.
     */
    private void uploadNewCreatedUsers(List<DeviceContactData> newCreatedUsers) {
        Log.v(TAG, "[uploadNewCreatedUsers] " + newCreatedUsers);
        // Null or empty means there is nothing to upload, which also ends the recursion through
        // handleSyncResponse.
        if (newCreatedUsers == null || newCreatedUsers.isEmpty()) return;
        
        try {
            String deviceId = new DeviceUtil(context).deviceId();
            UserAuthData userdata = Valvotra.get().userAuthentication().userData();
            long userId = userdata.getUserID();
            String authToken = userdata.getAuthToken();
            
            for (DeviceContactData deviceContactData : newCreatedUsers) {
                Log.v(TAG, "[uploadNewCreatedUsers] New user with id " + deviceContactData);
            }
            DeviceRequestModel deviceRequestModel = new DeviceRequestModel(deviceId, newCreatedUsers, new ArrayList<DeviceContactData>()); 
            // A local AtomicBoolean rather than a field, because the anonymous listener can only
            // capture an effectively final local; each nested call also gets its own flag this
            // way.
            final AtomicBoolean reUploadDone = new AtomicBoolean(false);
            
            // An error, null data or the end of onPostExecute sets reUploadDone, the same rule as
            // in the sync modes.
            Valvotra.api().performDeltaSync(deviceRequestModel, userId, authToken, new OnLoadDetailListener() {
                @Override
                public void onDetailDataLoadError(int errorCode, String message, Throwable e) {
                    Log.e(TAG, "[onDetailDataLoadError] " +errorCode + ", " + message + ", " + e);
                    reUploadDone.set(true);
                }

                @Override
                public void onDataLoaded(final ApiModel data) {
                    if (data == null) {
                        reUploadDone.set(true);
                        return;
                    }
                    new AsyncTask<Void, Void, Void>() {
                        @Override protected Void doInBackground(Void... params) {
                            handleSyncResponse((SyncResponse) data);
                            return null;
                        }

                        @Override protected void onPostExecute(Void result) {
                            reUploadDone.set(true);
                        }
                        // Not the serial executor: the task waiting below holds it.
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            
            // Same 100 ms poll, on whichever thread runs handleSyncResponse; for the top-level
            // syncs that is the thread of the serially executed AsyncTask.
            while(!reUploadDone.get()){
                Thread.sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Applies one sync response in a fixed order: write new server contacts to the device, delete
     * removed ones, upload the newly written contacts, update and delete company records, then
     * confirm the response timestamp. The confirmation is sent only after all the earlier steps
     * have returned.
     */
    private void handleSyncResponse(SyncResponse syncResponse) {
        List<DeviceContactData> newCreatedUsers = new ArrayList<DeviceContactData>();
        if (syncResponse == null) {
            Log.e("Sync", "[handleSyncResponse] response null!");
        }
        // Each list the response may carry is logged with its size when present; absent lists are
        // skipped.
        if (syncResponse.getSyncaContacts() != null) {
            Log.d("Sync", "[handleSyncResponse] getSyncaContacts " + syncResponse.getSyncaContacts().size() + ", " + syncResponse.getSyncaContacts());
        }
        if (syncResponse.getDeviceContacts() != null) {
            Log.d("Sync", "[handleSyncResponse] getDeviceContacts  " + syncResponse.getDeviceContacts().size() + ", " + syncResponse.getDeviceContacts());
        }
        if (syncResponse.getDeleteSynca() != null) {
            Log.d("Sync", "[handleSyncResponse] getDeleteSynca " + syncResponse.getDeleteSynca().size() + ", " + syncResponse.getDeleteSynca());
        }
        if (syncResponse.getDeviceContacts() != null) {
            Log.d("Sync", "[handleSyncResponse] local delete " + syncResponse.getDeviceContacts().size() + ", " + syncResponse.getDeviceContacts());
        }
        if (syncResponse.getGroups() != null) {
            Log.d("Sync", "[handleSyncResponse] groups " + syncResponse.getGroups().size() + ", " + syncResponse.getGroups());
        }
        if (syncResponse.getCompanies() != null) {
            Log.d("Sync", "[handleSyncResponse] companies " + syncResponse.getCompanies().size() + ", " + syncResponse.getCompanies());
        }
        
        // handleSynca returns null when the response has no synced contacts, so only a non-null
        // result is added.
        List<DeviceContactData> savedContacts = handleSynca(syncResponse.getSyncaContacts());
        if (savedContacts != null) {
            newCreatedUsers.addAll(savedContacts);
        }
        // Deletions run after the writes and before the re-upload, which blocks until its own
        // response has been applied.
        handleDeleteSynca(syncResponse.getDeleteSynca());
        uploadNewCreatedUsers(newCreatedUsers);        
        
        // Company data is passed to CompanyUserDataHandler.update only when present; the handler's
        // status callback only logs.
        if (syncResponse.getCompanies() != null)
            new CompanyUserDataHandler(context, new DataHandlerCallback<CompanyUserData>() {
                @Override
                public void onDataHandlerComplete(CompanyUserData data, HandlerResponseCode responseCode) {}
    
                @Override
                public void onDataHandlerError(HandlerResponseCode responseCode) {}
    
                @Override
                public void onDataListHandlerComplete(List<CompanyUserData> data, HandlerResponseCode responseCode) {}
    
                @Override
                public void onDataStatusHandlerComplete(boolean successful, HandlerResponseCode responseCode) {
                    Log.d(TAG, "[onDataStatusHandlerComplete] " + responseCode + ": " + syncResponse.getCompanies().size() + ", " + syncResponse.getCompanies());
                }
            }).update(syncResponse.getCompanies());
        // Each company listed for deletion is removed through the DAO by its item id.
        if (syncResponse.getDeleteCompanies() != null)
            for (CompanyUserData company : syncResponse.getDeleteCompanies())
                CompanyUserDataDaoFactory.getCompanyUserDataDao(context).delete(company.getItemID());

        onSyncFinished(syncResponse.syncTimestamp);
    }

    /**
     * Writes new contacts to device.
     * 
     * @param synca
     * @return the newly created contacts, or null if synca is null
     */
    private List<DeviceContactData> handleSynca(ArrayList<BaseUserData> synca) {
        Log.v(TAG, "[handleSynca] " + synca);
        // A null list returns null rather than an empty list, which handleSyncResponse checks;
        // otherwise the result of ContactWriterHelper.saveContactsParallel is returned unchanged.
        if (synca == null) return null;
        List<DeviceContactData> newCreatedUserContacts = ContactWriterHelper.saveContactsParallel(context, synca);
        return newCreatedUserContacts;
    }

    /**
     * Deletes contact from device if in list.
     * 
     * @param synca
     */
    private void handleDeleteSynca(ArrayList<BaseUserData> synca) {
        Log.v(TAG, "[handleDeleteSynca] " + synca);
        if (synca == null) return;
        List<String> contactsIds = new Vector<String>();

        // Entries with a null or empty local id are skipped; the local id is used as a lookup key,
        // resolved to a contact id, and the app's raw contact for that contact is deleted.
        for (BaseUserData userData : synca) {
            if (userData.getLocalid() != null && !userData.getLocalid().isEmpty()) {
            	String contactId = ContactQueryUtil.convertLookUpKeyToContactId(context, userData.getLocalid());
            	ContactDeleteUtil.deleteValvotraRawContactByContactId(context, contactId);
            }
        }
    }

}
