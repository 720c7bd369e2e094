/*
 * When Firebase refreshes the instance ID token, constructs an FcmRegistrationInitiator with this
 * service as its context and prints any exception it throws.
 */
package me.valvotra.swyncme.services;

import com.google.firebase.iid.FirebaseInstanceIdService;

import me.valvotra.swyncme.helpers.FcmRegistrationInitiator;

public class MyInstanceIdListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIdListenerService";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        try {
            // The new object is not kept; only the constructor's work matters.
            new FcmRegistrationInitiator(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
