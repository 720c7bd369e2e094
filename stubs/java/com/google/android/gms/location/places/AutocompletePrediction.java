/*
 * Stand-in for com.google.android.gms.location.places.AutocompletePrediction (legacy Places API).
 * Google's place search cannot be had; GeoDataApi makes a prediction from the query itself.
 */
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final String fullText;

    AutocompletePrediction(String fullText) {
        this.fullText = fullText;
    }

    /**
     * The real one applies the style to the parts that match the query; here the whole text is the
     * query, so a given style covers all of it. Null gives the plain text.
     */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        if (matchStyle == null) {
            return fullText;
        }
        SpannableString text = new SpannableString(fullText);
        text.setSpan(CharacterStyle.wrap(matchStyle), 0, fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
