package me.valvotra.swyncme.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import me.valvotra.swyncme.adapters.SyncAdapter;

/**
 * Bound by the system's SyncManager for the contacts authority and the "valvotra.us" account
 * (declared in res/xml/syncadapter.xml); this is what lets synced contacts show up as belonging to
 * the Valvotra account.
 */
public class SyncAdapterService extends Service {

    private static final String TAG = "SyncAdapterService";

    /**
     * One adapter per process, as the framework expects: the service may be created again while an
     * earlier adapter still runs a sync.
     */
    private static SyncAdapter syncAdapter = null;

    private static final Object syncAdapterLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (syncAdapterLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "[onBind] " + intent);
        return syncAdapter.getSyncAdapterBinder();
    }
}
