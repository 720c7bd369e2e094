/*
 * Stand-in for com.google.android.gms.location.places.Place (legacy Places API). Google's place
 * data cannot be had; ui.PlaceAutocomplete makes a place from the text typed into its picker.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    private final String id;
    private final CharSequence name;
    private final LatLng latLng;

    public Place(String id, CharSequence name, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    /**
     * Null when the place's position is unknown, as for one made from typed text.
     */
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", latLng=" + latLng + "}";
    }
}
