package me.valvotra.swyncme.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import me.valvotra.swyncme.R;

/**
 * Checks whether there is a connection to the internet.
 */
public class ConnectivityUtil {
    public static boolean hasNetworkAccess(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself connected. This does not
        // prove the internet is reachable.
        return (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected());
    }

    public static AlertDialog getNoConnectivityDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.no_internet_dialog_title));
        builder.setMessage(context.getString(R.string.no_internet_dialog_body));
        // A null listener means the button only dismisses the dialog.
        builder.setPositiveButton("OK", null);
        return builder.create();
    }

    /**
     * This method is a combination of {@link #hasNetworkAccess(Context)} and {@link #getNoConnectivityDialog(Context)}.
     * In the simplest case builds and shows a dialog and returns if there is connectivity to the Internet.
     * @return true if the user has access to the internet.
     */
    public static boolean hasNetworkAccessCheckWithDialog(Context context) {
        boolean hasInternetAccess = hasNetworkAccess(context);
        if (!hasInternetAccess) {
            // The context must be able to show a dialog. This returns at once, without waiting for
            // the user.
            getNoConnectivityDialog(context).show();
        }
        return hasInternetAccess;
    }
}
