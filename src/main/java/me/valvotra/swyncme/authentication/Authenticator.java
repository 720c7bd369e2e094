/*
 * Serves as an Android account authenticator in which each of the seven overrides only logs its
 * call at verbose level and returns null; none of them reads or answers the
 * AccountAuthenticatorResponse. The constructor just passes the context to
 * AbstractAccountAuthenticator.
 */
package me.valvotra.swyncme.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class Authenticator extends AbstractAccountAuthenticator {

    private static final String TAG = "Authenticator";

    public Authenticator(Context context){
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // editProperties logs only the account type it was asked about.
        Log.v(TAG, "[editProperties] " + accountType);
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        // Arrays.toString prints the feature array's elements instead of its identity, and prints
        // "null" if the array itself is null; a null authTokenType also logs as "null" through
        // string concatenation.
        Log.v(TAG, "[addAccount] " + accountType + ", " + authTokenType + ", " + Arrays.toString(requiredFeatures));
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        Log.v(TAG, "[confirmCredentials] " + account);
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        // Only the account is logged here, while authTokenType and options are left out.
        Log.v(TAG, "[getAuthToken] " + account);
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Log.v(TAG, "[getAuthTokenLabel] " + authTokenType);
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        Log.v(TAG, "[updateCredentials] " + account + ", " + authTokenType);
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        // Features go through Arrays.toString for the same readable output as in addAccount.
        Log.v(TAG, "[hasFeatures] " + account + ", " + Arrays.toString(features));
        return null;
    }
}
