/*
 * Keeps one Android system account of type "valvotra.us" in step with the app's login state, using
 * the AccountManager taken from the given Context. Login adds the account when none is found.
 * Logout looks the account up and asks AccountManager to remove it asynchronously. The login check
 * only asks whether such an account exists. Every lookup goes through getSyncAccount, so the type
 * string is the key all operations share; the account name is used only at creation.
 */
package me.valvotra.swyncme.userauthentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.util.Log;

import java.io.IOException;

import me.valvotra.swyncme.interfaces.OnAccountRemoveListener;
import me.valvotra.swyncme.network.models.UserAuthData;

/**
 * Non thread save switcher for android AccountManager.
 */
class AccountRegistration implements UserAuthentication {

    private static final String TAG = "AccountRegistration";

    private final AccountManager accountManager;

    AccountRegistration(Context context) {
        accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    }

    @Override
    public boolean login(UserAuthData userAuthData) {
        // userAuthData is not used here. An account is created only when none of type "valvotra.us"
        // exists. Otherwise the second check returns true because an account is already present.
        if (!isSyncAccountAvailable())
            return createAccount();
        return isSyncAccountAvailable();
    }

    private boolean createAccount() {
        Account account = new Account("Valvotra", "valvotra.us");
        // addAccountExplicitly returns false if the account could not be added, for example when
        // one with the same name and type already exists; no password or user data bundle is
        // stored with it.
        return accountManager.addAccountExplicitly(account, null, null);
    }

    @Override
    public boolean logout() {
        Account account = getSyncAccount();
        final OnAccountRemoveListener onAccountRemoveListener = new OnAccountRemoveListener() {
            @Override
            public void onRemovalSuccessful() {
                Log.v(TAG, "[logout.onRemovalSuccessful]");
            }

            @Override
            public void onRemovalFailure(String message) {
                Log.e(TAG, "[logout.onRemovalFailure] " + message);
            }
        };
        // With no account to remove, the failure is only logged through the listener, and the
        // method still reports true.
        if (account == null) {
            onAccountRemoveListener.onRemovalFailure("Account is null.");
            return true;
        }
        // Removal finishes later in the callback, so the true returned below only means the
        // request was issued. With a null handler, the callback runs on the main thread.
        accountManager.removeAccount(account, new AccountManagerCallback<Boolean>() {
            @Override
            public void run(AccountManagerFuture<Boolean> future) {
                if (future.isDone()) {
                    try {
                        // A false result from the future calls no listener method; only the three
                        // caught exceptions reach onRemovalFailure.
                        if (future.getResult())
                            onAccountRemoveListener.onRemovalSuccessful();
                    } catch (OperationCanceledException | AuthenticatorException | IOException e) {
                        onAccountRemoveListener.onRemovalFailure(e.getMessage());
                    }
                }
            }
        }
        , null);
        return true;
    }

    @Override
    public boolean isLoggedIn() {
        return isSyncAccountAvailable();
    }

    private boolean isSyncAccountAvailable() {
        Account account = getSyncAccount();
        return account != null;
    }

    private Account getSyncAccount() {
        // getAccountsByType already filters by type, so the loop returns the first element of a
        // non-empty array and null for an empty one.
        Account[] accounts = accountManager.getAccountsByType("valvotra.us");
        for (Account account : accounts) {
            if (account.type.equals("valvotra.us"))
                return account;
        }
        return null;
    }

    @Override
    public UserAuthData userData() {
        throw new UnsupportedOperationException("Not implemented.");
    }

}
