/*
 * Opens the full-screen place autocomplete screen from a fragment and, when its result comes back,
 * fills in more about the chosen place before handing it to a receiver. The caller must forward
 * its activity results to onActivityResult, which acts only on results carrying this instance's
 * request code. On success, a progress dialog is shown while AutoCompleteDetailTask works in the
 * background. The task reverse-geocodes the place's coordinates with the platform Geocoder and
 * queries the Places details web service, filling one AbstractPlace. The receiver gets that object
 * on the main thread and the dialog is closed. Errors and cancellation give the receiver null.
 */
package me.valvotra.swyncme.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import me.valvotra.swyncme.interfaces.GooglePlaceAutocompleteSelectionReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GooglePlacesAutocompleteUtil {
    private static final String TAG = "PlacesAutocompleteUtil";
    /** When set, replaces the place-details web service's URL (e.g. a stand-in on this machine). */
    public static final String PLACE_DETAILS_URL_PROPERTY = "valvotra.places.url";
    /**
     * Passed to startActivityForResult and compared in onActivityResult, so this helper can pick
     * out its own result among others the fragment receives.
     */
    private final int requestCode;
    private final GooglePlaceAutocompleteSelectionReceiver googlePlaceAutocompleteSelectionReceiver;

    public GooglePlacesAutocompleteUtil(final GooglePlaceAutocompleteSelectionReceiver googlePlaceAutocompleteSelectionReceiver) {
        // Defaults the request code to 7777. Two instances serving one fragment would both claim
        // the same results, so they need the second constructor with distinct codes.
        this(7777, googlePlaceAutocompleteSelectionReceiver);
    }

    public GooglePlacesAutocompleteUtil(final int requestCode, final GooglePlaceAutocompleteSelectionReceiver googlePlaceAutocompleteSelectionReceiver) {
        this.requestCode = requestCode;
        this.googlePlaceAutocompleteSelectionReceiver = googlePlaceAutocompleteSelectionReceiver;
    }

    /**
     * Passes initialQuery to zzh and starts the intent from the fragment, so the result arrives in
     * that fragment's onActivityResult; activity is used only to build the intent. Play services
     * exceptions are logged and nothing is started, so no result and no receiver call follow.
     */
    public void showGooglePlacesAutocomplete(final Activity activity, final Fragment fragment, final String initialQuery) {
        try {
            final Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .zzh(initialQuery).build(activity);
            fragment.startActivityForResult(intent, requestCode);
        } catch (final GooglePlayServicesRepairableException e) {
            Log.e(TAG, "Google Play Service Repairable Exception.", e);
        } catch (final GooglePlayServicesNotAvailableException e) {
            Log.e(TAG, "Google Play Service Not Available Exception.", e);
        }
    }

    /**
     * Returns true only for a matching request code with RESULT_OK, in which case the receiver is
     * called later by the background task. For error or cancel, the receiver gets null right away
     * but false is still returned. Any other result code calls nothing.
     */
    public boolean onActivityResult(final Context context, final int requestCode, final int resultCode, final Intent data) {
        Log.v(TAG, "[onActivityResult] requestCode " + requestCode + ", resultCode " + resultCode + ", data " + data);
        if (this.requestCode != requestCode) {
            return false;
        }

        if (resultCode == Activity.RESULT_OK) {
            final Place place = PlaceAutocomplete.getPlace(context, data);
            Log.v(TAG, "Selected place " + place.getName());

            // Shown before the task starts and dismissed in its callback even when the receiver
            // throws, because that call has its own try.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.show();
            // Extract the place information from the API
            new AutoCompleteDetailTask(place, new AutoCompleteDetailTask.OnAutoCompleteDetailListener() {
                @Override
                public void onAbstractPlaceLoaded(final AbstractPlace place) {
                    try {
                        googlePlaceAutocompleteSelectionReceiver.autocompletePlaceSelected(place);
                    } catch (final Exception e) {
                        // we do NOT throw the exception the receiver here.
                        Log.w(TAG, "[onActivityResult] messed up in [googlePlaceAutocompleteSelectionReceiver.autocompletePlaceSelected].", e);
                    }
                    progressDialog.dismiss();
                }
            }).execute(context);
            return true;
        }

        if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
            // String.valueOf logs a null status message as the text null.
            Status status = PlaceAutocomplete.getStatus(context, data);
            Log.w(TAG, String.valueOf(status.getStatusMessage()));
            googlePlaceAutocompleteSelectionReceiver.autocompletePlaceSelected(null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // The user canceled the operation.
            googlePlaceAutocompleteSelectionReceiver.autocompletePlaceSelected(null);
        }

        return false;
    }

    public int requestCode() {
        return requestCode;
    }

    /**
     * Runs off the main thread. The Context passed to execute is read as context[0] for the
     * Geocoder, and the finished AbstractPlace reaches the listener in onPostExecute on the main
     * thread.
     */
    static class AutoCompleteDetailTask extends AsyncTask<Context, Void, AbstractPlace> {

        private final Place place;
        private final OnAutoCompleteDetailListener onAutoCompleteDetailListener;

        /**
         * Both lookups are on by default. Each writes different fields of the same AbstractPlace,
         * so either one can fail without losing the other's data.
         */
        private boolean doLocalGeocoding = true;
        private boolean doGooglePlaceWebserviceLookup = true;

        AutoCompleteDetailTask(final Place place, final OnAutoCompleteDetailListener onAutoCompleteDetailListener) {
           this.place = place;
           this.onAutoCompleteDetailListener = onAutoCompleteDetailListener;
        }

        @Override
        protected AbstractPlace doInBackground(final Context... context) {
            final AbstractPlace abstractPlace = new AbstractPlace();
            abstractPlace.place = this.place;

            // Each step is wrapped on its own, so a failed geocode still lets the web service
            // lookup run. The returned object is never null and holds whatever was filled.
            if (doLocalGeocoding) {
                try {
                    geocode(context[0], this.place, abstractPlace);
                } catch (final Exception e) {
                    Log.w(TAG, "Geocoding did not work.", e);
                }
            }
            if (doGooglePlaceWebserviceLookup) {
                try {
                    GooglePlacesApiWebserviceImpl.loadPlaceDetailByid(this.place, abstractPlace);
                } catch (final Exception e) {
                    Log.w(TAG, "Webservice-lookup did not work.", e);
                }
            }
            Log.i(TAG, "Abstract Place " + abstractPlace);
            return abstractPlace;
        }

        @Override
        protected void onPostExecute(AbstractPlace result) {
            // With a null listener the result is dropped. Listener exceptions are logged and not
            // rethrown on the main thread.
            if (onAutoCompleteDetailListener != null) {
                try {
                    onAutoCompleteDetailListener.onAbstractPlaceLoaded(result);
                } catch (final Exception e) {
                    // we do NOT throw the exception to the receiver here.
                    Log.w(TAG, "[onPostExecute] messed up in [googlePlaceAutocompleteSelectionReceiver.autocompletePlaceSelected].", e);
                }
            }
        }

        /**
         * Asks for at most one address at the place's latitude and longitude and keeps it. With no
         * match or a Geocoder error, address stays null.
         */
        private void geocode(final Context context, final Place place, final AbstractPlace abstractPlace) {
            try {
                final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                final List<Address> addresses = geocoder.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    abstractPlace.address = addresses.get(0);
                }
            } catch (final Exception e) {
                Log.w(TAG, "[geocode] problem using Geocoder.", e);
            }
        }

        public interface OnAutoCompleteDetailListener {
            void onAbstractPlaceLoaded(final AbstractPlace abstractPlace);
        }

        /**
         * Queries the Places details JSON endpoint by place id and copies recognised address
         * component types onto AbstractPlace fields.
         */
        static class GooglePlacesApiWebserviceImpl {
            private static final String GOOGLE_PLACE_WEBSERVICE_API = "https://maps.googleapis.com/maps/api/place/details/json";

            private GooglePlacesApiWebserviceImpl() {
            }

            static void loadPlaceDetailByid(final Place place, final AbstractPlace abstractPlace) {
                // The base URL is the system property named by PLACE_DETAILS_URL_PROPERTY when it
                // is set, and GOOGLE_PLACE_WEBSERVICE_API otherwise; the place id goes in the
                // placeid query parameter.
                final JSONObject placeDetailJson = loadJsonFromUrl(System.getProperty(PLACE_DETAILS_URL_PROPERTY, GOOGLE_PLACE_WEBSERVICE_API) + "?key=" + "YOUR_GOOGLE_API_KEY" + "&placeid=" + place.getId());
                parseJsonResponse(placeDetailJson, abstractPlace);
            }

            private static void parseJsonResponse(final JSONObject placeDetailJson, final AbstractPlace abstractPlace) {
                // A null document means loading failed, so the place keeps only what geocoding
                // set.
                if (placeDetailJson == null) {
                    return;
                }

                try {
                    final String status = placeDetailJson.getString("status");
                    // Any status other than OK leaves all address fields unset. A missing status,
                    // result or address_components key raises JSONException, which is printed and
                    // swallowed.
                    if (status.equalsIgnoreCase("OK")) {
                        final JSONObject result = placeDetailJson.getJSONObject("result");
                        final JSONArray addressComponents = result.getJSONArray("address_components");
                        parseAddressComponents(abstractPlace, addressComponents);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }

            private static void parseAddressComponents(final AbstractPlace abstractPlace, final JSONArray addressComponents) throws JSONException {
                // Only the first entry of each component's types array decides the target field,
                // and when two components share a type the later one wins. For example,
                // {long_name: "10", types: ["street_number"]} sets streetNumber to 10.
                for (int i = 0; i < addressComponents.length(); ++i) {
                    final JSONObject component = addressComponents.getJSONObject(i);
                    final String longName = component.getString("long_name");
                    final String type = component.getJSONArray("types").getString(0);

                    // Empty names are skipped, so they cannot overwrite a value set by an earlier
                    // component.
                    if (TextUtils.isEmpty(longName) || longName.length() <= 0) {
                        continue;
                    }

                    // sublocality is stored as locality and locality as city; types not listed
                    // here are ignored.
                    if (type.equalsIgnoreCase("street_number")) {
                        abstractPlace.streetNumber = longName;
                    } else if (type.equalsIgnoreCase("route")) {
                        abstractPlace.street = longName;
                    } else if (type.equalsIgnoreCase("sublocality")) {
                        abstractPlace.locality = longName;
                    } else if (type.equalsIgnoreCase("locality")) {
                        abstractPlace.city = longName;
                    } else if (type.equalsIgnoreCase("administrative_area_level_2")) {
                        abstractPlace.district = longName;
                    } else if (type.equalsIgnoreCase("administrative_area_level_1")) {
                        abstractPlace.state = longName;
                    } else if (type.equalsIgnoreCase("country")) {
                        abstractPlace.country = longName;
                    } else if (type.equalsIgnoreCase("postal_code")) {
                        abstractPlace.postalCode = longName;
                    }
                }
            }

            /**
             * Reads the whole body line by line, joining the lines with newlines, and parses it as
             * one JSON object. Any failure, including an error status thrown by getInputStream or
             * malformed JSON, is logged and yields null.
             */
            static JSONObject loadJsonFromUrl(final String urlString) {
                JSONObject jObj = null;
                HttpURLConnection urlConnection = null;
                BufferedReader reader = null;

                try {
                    URL url = new URL(urlString);
                    // Wrapped by Firebase Performance Monitoring so the request is measured.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.connect();

                    InputStream inputstream = urlConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputstream));

                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null)
                        sb.append(line).append('\n');

                    jObj = new JSONObject(sb.toString());
                } catch (Exception e) {
                    Log.w(TAG, "[loadJsonFromUrl]", e);
                } finally {
                    // Disconnecting and closing run whether reading succeeded or not; a failure to
                    // close is ignored because the result is already decided.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (final IOException ioEx) {
                            // ignore
                        }
                    }
                }
                return jObj;
            }
        }
    }

    /**
     * Holds the combined result: the chosen Place, the geocoded Address and the web service
     * fields. The task fills the package-private fields, outside code reads street, street number,
     * postal code and city through the accessors, and any of them is null when no lookup supplied
     * it.
     */
    public final static class AbstractPlace {
        Place place;
        Address address;
        Location location;

        String street;
        String streetNumber;
        String city;
        String postalCode;
        String locality;
        String district;
        String state;
        String country;

        @Override
        public String toString() {
            return "AbstractPlace{" +
                    "place=" + place +
                    ", address=" + address +
                    ", location=" + location +
                    ", street='" + street + '\'' +
                    ", streetNumber='" + streetNumber + '\'' +
                    ", city='" + city + '\'' +
                    ", postalCode='" + postalCode + '\'' +
                    ", locality='" + locality + '\'' +
                    ", district='" + district + '\'' +
                    ", state='" + state + '\'' +
                    ", country='" + country + '\'' +
                    '}';
        }

        public String street() {
            return street;
        }

        public String streetNumber() {
            return streetNumber;
        }

        public String postalCode() {
            return postalCode;
        }

        public String city() {
            return city;
        }
    }
}
