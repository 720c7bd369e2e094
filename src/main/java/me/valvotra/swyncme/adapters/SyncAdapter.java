/*
 * A minimal Android sync adapter. Both constructors pass their flags to
 * AbstractThreadedSyncAdapter and keep the context's ContentResolver. onPerformSync, which the
 * framework calls on the adapter's background thread, only prints a line to standard output and
 * does not touch the account, extras, provider or SyncResult.
 */
package me.valvotra.swyncme.adapters;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Obtained once from the context given to the constructor.
     */
    ContentResolver mContentResolver;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        mContentResolver = context.getContentResolver();
    }

    /**
     * Set up the sync adapter, optionally allowing parallel syncs.
     */
    public SyncAdapter(
            Context context,
            boolean autoInitialize,
            boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        /*
         * Get a content resolver from the incoming Context
         */
        mContentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account,
                              Bundle extras,
                              String authority,
                              ContentProviderClient provider,
                              SyncResult syncResult){
        System.out.println("SYNC");
    }
}
