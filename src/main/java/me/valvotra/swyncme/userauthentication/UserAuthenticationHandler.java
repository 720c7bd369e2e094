/*
 * Combines the JSON file store, whose answer decides every result, with two followers: the
 * Firebase notifier and the system account registration. Each call goes to the store first. Only
 * if the store succeeds is the call forwarded to every follower, in the order they were added. The
 * followers' return values are ignored, so each method returns the store's value. userData reads
 * from the store alone.
 */
package me.valvotra.swyncme.userauthentication;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.network.models.UserAuthData;

/**
 * Manage handling user data in different environments.
 */
public final class UserAuthenticationHandler implements UserAuthentication {

    private final UserAuthJsonStore userAuthJsonStore;
    private final List<UserAuthentication> userAuthentications;

    UserAuthenticationHandler(Context context, double apiVersion) {
        userAuthentications = new ArrayList<>();
        userAuthJsonStore = new UserAuthJsonStore(context, apiVersion);

        userAuthentications.add(new FirebaseUserAuthenticationNotifier(context));
        userAuthentications.add(new AccountRegistration(context));
    }

    @Override
    public boolean login(UserAuthData userAuthData) {
        boolean loggedIn = userAuthJsonStore.login(userAuthData);
        if (loggedIn) {
            for (UserAuthentication u : userAuthentications) {
                u.login(userAuthData);
            }
        }
        return loggedIn;
    }

    @Override
    public boolean logout() {
        boolean loggedOut = userAuthJsonStore.logout();
        if (loggedOut) {
            for (UserAuthentication u : userAuthentications) {
                u.logout();
            }
        }
        return loggedOut;
    }

    @Override
    public boolean isLoggedIn() {
        boolean loggedIn = userAuthJsonStore.isLoggedIn();
        if (loggedIn) {
            for (UserAuthentication u : userAuthentications) {
                // Follower answers are discarded, so the result never depends on them; they are
                // asked only when the store reports a logged-in user.
                u.isLoggedIn();
            }
        }
        return loggedIn;
    }

    @Override
    public UserAuthData userData() {
        return userAuthJsonStore.userData();
    }
}
