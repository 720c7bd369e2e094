/*
 * Hides the concrete type: build returns a new UserAuthenticationHandler, and the private
 * constructor prevents instances and outside subclasses.
 */
package me.valvotra.swyncme.userauthentication;

import android.content.Context;

/**
 * Factory for UserAuthentication.
 */
public abstract class UserAuthenticationFactory {

    private UserAuthenticationFactory() {}

    public static UserAuthentication build(Context context,
                                           double apiVersion) {
        return new UserAuthenticationHandler(context, apiVersion);
    }

}
