/*
 * Stand-in for com.google.android.gms.location.places.ui.PlaceAutocomplete (legacy Places API).
 * That API is no longer served and its search runs on Google's servers, which cannot be had. The
 * picker it opens is PlaceAutocompleteActivity, a small screen of this stand-in: the query can be
 * edited and OK returns a place made from the typed text.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;

    /**
     * Result code of the picker when it has no place to return; getStatus says why.
     */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    /**
     * Extras between IntentBuilder, the picker and the readers below.
     */
    static final String EXTRA_QUERY = "com.google.android.gms.location.places.ui.QUERY";
    static final String EXTRA_PLACE_NAME = "com.google.android.gms.location.places.ui.PLACE_NAME";
    static final String EXTRA_STATUS_MESSAGE = "com.google.android.gms.location.places.ui.STATUS_MESSAGE";

    private PlaceAutocomplete() {
    }

    /**
     * Reads the place from the picker's OK result. Its id is the typed text, URL-encoded so that
     * it travels in the place-details request, where the details stand-in splits it into address
     * parts; its position is unknown (null).
     */
    public static Place getPlace(Context context, Intent intent) {
        String name = intent.getStringExtra(EXTRA_PLACE_NAME);
        try {
            return new Place(URLEncoder.encode(name, "UTF-8"), name, null);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads why the picker returned RESULT_ERROR.
     */
    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {

        private String initialQuery;

        /**
         * Only the full-screen picker exists here, so the mode is not kept.
         */
        public IntentBuilder(int mode) {
        }

        /**
         * Sets the text the picker starts with (the real library's obfuscated name for it).
         */
        public IntentBuilder zzh(String initialQuery) {
            this.initialQuery = initialQuery;
            return this;
        }

        /**
         * Never throws: the exceptions are declared because the real picker needs Play services,
         * and the callers catch them.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlaceAutocompleteActivity.class);
            intent.putExtra(EXTRA_QUERY, initialQuery);
            return intent;
        }
    }
}
