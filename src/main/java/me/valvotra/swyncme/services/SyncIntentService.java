/*
 * Handles sync intents on the IntentService worker thread, one at a time. It checks that the
 * action is set and a user is logged in, then runs one Sync pass chosen by an integer extra. The
 * pass is bracketed by a started and a finished broadcast, and the finished broadcast is sent in
 * finally, so it follows even a failed pass. The nested abstract receivers let screens react to
 * progress and finished broadcasts, and the finished receiver first invalidates the cache of
 * LoadContactsIntentService.
 */
package me.valvotra.swyncme.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.utils.SyncConstants;

/**
 * Intent Service for handling sync logic.
 */
public final class SyncIntentService extends IntentService {
    
    private static final String TAG                                 = "SyncIntentService";
    public static final String ACTION_START_SYNC_ALL                = "sync.start.all";
    public static final String EXTRA_FULL                           = "sync.extra.type";
    /**
     * Shared Intent instances reused for every broadcast; each carries only its action string.
     */
    public static final Intent BROADCAST_SYNC_STARTED               = new Intent("sync.broadcast.started");
    public static final Intent BROADCAST_SYNC_FINSIHED              = new Intent("sync.broadcast.finished");
    public static final Intent BROADCAST_SYNC_PROGRSS               = new Intent("sync.braodcast.progress");



    public SyncIntentService() {
        super("SyncIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "[onHandleIntent] " + intent);
        // A null intent, or one whose action is null or empty, ends handling without any
        // broadcast.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            Log.w(TAG, "Need to provide proper startup intent or action.");
            return;
        }

        // Checked before notifySyncStarted, so a logged-out user gets neither the started nor the
        // finished broadcast.
        if (!isUserLoggedIn()) {
            Log.w(TAG, "[onHandleIntent] User needs to be logged in for sync.");
            return;
        }

        // The action is compared ignoring case; any other action is dropped without a log line.
        if (intent.getAction().equalsIgnoreCase(ACTION_START_SYNC_ALL)) {
            // A missing extra defaults to delta sync.
            startSync(intent.getIntExtra(EXTRA_FULL, SyncConstants.DELTA_SYNC));
        }
    }

    /**
     * Starts sync data with backend.
     * 
     * @param syncType 0 = full sync, 1 = delta sync, 2 = update sync
     */
    private void startSync(int syncType) {
        // Each case creates a new Sync bound to this service. An unknown type runs nothing but
        // still sends both broadcasts, because the finally block always sends the finished one.
        try {
            notifySyncStarted();
            switch (syncType) {
                case SyncConstants.FULL_SYNC:
                    new Sync(SyncIntentService.this).fullSync();
                    break;
                case SyncConstants.DELTA_SYNC:
                    new Sync(SyncIntentService.this).deltaSync();
                    break;
                case SyncConstants.UPDATE_SYNC:
                    new Sync(SyncIntentService.this).updateSync();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            notifySyncFinished();
        }
    }

    /**
     * Notifies all subscribed parties about start of sync.
     */
    private void notifySyncStarted(){
        sendBroadcast(BROADCAST_SYNC_STARTED);
    }
    
    /**
     * Notifies all subscribed parties about end of sync.
     */
    private void notifySyncFinished(){
        sendBroadcast(BROADCAST_SYNC_FINSIHED);
    }
    
    /**
     * Notifies all subscribed parties about current sync progress.
     */
    private void notifySyncProgress(int progressCounter, int progresstotal){
        // Progress travels as the extras progress and max, which SyncProgressReceiver reads back.
        Intent progress = new Intent(BROADCAST_SYNC_PROGRSS);
        progress.putExtra("progress", progressCounter);
        progress.putExtra("max", progresstotal);
        sendBroadcast(progress);
    }

    /**
     * @return whether a user is logged in
     */
    public boolean isUserLoggedIn() {
        return Valvotra.get().userAuthentication().isLoggedIn();
    }
    
    /**
     * Listens for synching contacts state. Read from BROADCAST_SYNC_PROGRSS
     */
    public static abstract class SyncProgressReceiver extends BroadcastReceiver {
        private String TAG = SyncProgressReceiver.class.getSimpleName();

        /**
         * Method updates UI according to progress.
         */
        protected abstract void updateSyncProgress(int progress, int max);

        @Override
        public final void onReceive(Context context, Intent intent) {
            Log.v(TAG, "[onReceive] progress.");
            // Missing extras default to progress 0 of max 10.
            updateSyncProgress(intent.getIntExtra("progress", 0), intent.getIntExtra("max", 10));
        }
    }

    /**
     * Listens for syncing finished state.
     */
    public static abstract class SyncFinishedReceiver extends BroadcastReceiver {
        private String TAG = SyncFinishedReceiver.class.getSimpleName();

        /**
         * Method updates UI after finished sync.
         */
        protected abstract void updateSyncFinished();

        @Override
        public final void onReceive(Context context, Intent intent) {
            Log.v(TAG, "[onReceive] received SyncIntentService finished intent.");
            
            try {
                // The cache is invalidated before updateSyncFinished runs; a NoClassDefFoundError
                // from that call is caught and printed so the subclass hook still runs.
                LoadContactsIntentService.invalidateCache();
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }

            updateSyncFinished();
        }
    }
    
    
}
