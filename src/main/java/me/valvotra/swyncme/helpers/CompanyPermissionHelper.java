/*
 * Asks the company user data handler for one company and turns the outcome into a yes/no answer on
 * a single callback method. The answer is true only when the single-item completion delivers
 * non-null data, while the error path and bad arguments give false. The list and status
 * completions only log, so a lookup that ends through them never calls back.
 */
package me.valvotra.swyncme.helpers;

import android.content.Context;
import android.util.Log;

import java.util.List;

import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.datahandler.CompanyUserDataHandler;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;

public class CompanyPermissionHelper
{
    private static final String TAG = CompanyPermissionHelper.class.getSimpleName();

    public interface CompanyPermissionHelperCallback
    {
        void onConnectedResult(boolean result);
    }

    public static void isConnected(Context context, String company_id, final CompanyPermissionHelperCallback callback)
    {
        // Both arguments are needed, because the handler is built from the context and every
        // answer goes to the callback.
        if(context != null && callback != null)
        {
            CompanyUserDataHandler companyUserDataHandler = new CompanyUserDataHandler(context, new DataHandlerCallback<CompanyUserData>()
            {
                @Override
                public void onDataListHandlerComplete(List<CompanyUserData> data, HandlerResponseCode responseCode)
                {
                    Log.v(TAG, "[onDataListHandlerComplete] responseCode: " + responseCode.name());
                }

                @Override
                public void onDataHandlerComplete(CompanyUserData data, HandlerResponseCode responseCode)
                {
                    Log.v(TAG, "[onDataHandlerComplete] responseCode: " + responseCode.name());

                    // A null company means the lookup finished without a record, which counts as
                    // not connected.
                    if((data != null))
                    {
                        callback.onConnectedResult(true);
                    }
                    else 
                    {
                        callback.onConnectedResult(false);
                    }
                }

                @Override
                public void onDataStatusHandlerComplete(boolean status, HandlerResponseCode responseCode)
                {
                    Log.v(TAG, "[onDataStatusHandlerComplete] responseCode: " + responseCode.name());
                }

                @Override
                public void onDataHandlerError(HandlerResponseCode responseCode)
                {
                    Log.v(TAG, "[onDataHandlerError] responseCode: " + responseCode.name());
                    callback.onConnectedResult(false);
                }
            });

            companyUserDataHandler.getCompany(company_id);
        }
        else 
        {
            // With a null context but a callback present, the caller still receives false; with a
            // null callback nothing can be reported, so only a log line is written.
            if( context == null)
                Log.v(TAG, "[isConnected] Context was null");

            if( callback == null)
                Log.v(TAG, "[isConnected] Callback was null");
            else 
                callback.onConnectedResult(false);
        }
    }
}
