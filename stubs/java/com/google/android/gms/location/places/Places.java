/*
 * Stand-in for com.google.android.gms.location.places.Places (the legacy Places API of Play
 * services). That API is no longer served and its search runs on Google's servers, which cannot be
 * had; the stand-ins only echo what they are given (see GeoDataApi and ui.PlaceAutocomplete).
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
