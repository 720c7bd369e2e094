/*
 * Mirrors login state into Firebase Analytics. Login sets the analytics user id to the user's id,
 * and logout clears it with null. It keeps no state of its own, so isLoggedIn always answers false
 * and both updates always report success.
 */
package me.valvotra.swyncme.userauthentication;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import me.valvotra.swyncme.network.models.UserAuthData;

/**
 * Bridge UserAuth model to the firebase analytics user id.
 */
class FirebaseUserAuthenticationNotifier implements UserAuthentication {

    private final FirebaseAnalytics firebaseAnalytics;

    FirebaseUserAuthenticationNotifier(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public boolean login(UserAuthData userAuthData) {
        try {
            // Any exception, including the NullPointerException a null userAuthData would cause,
            // is printed and swallowed, so the caller still gets true.
            firebaseAnalytics.setUserId(String.valueOf(userAuthData.getUserID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean logout() {
        try {
            firebaseAnalytics.setUserId(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public UserAuthData userData() {
        throw new UnsupportedOperationException("Not implemented.");
    }
}
