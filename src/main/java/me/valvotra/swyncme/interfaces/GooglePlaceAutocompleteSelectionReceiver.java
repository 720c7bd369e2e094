/*
 * Single callback that receives the AbstractPlace chosen through GooglePlacesAutocompleteUtil.
 */
package me.valvotra.swyncme.interfaces;

import me.valvotra.swyncme.helpers.GooglePlacesAutocompleteUtil;

public interface GooglePlaceAutocompleteSelectionReceiver {
    void autocompletePlaceSelected(GooglePlacesAutocompleteUtil.AbstractPlace place);
}
