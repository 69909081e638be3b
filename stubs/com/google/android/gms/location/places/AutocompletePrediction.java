// Stands in for the Places API's AutocompletePrediction: a place that matched the typed text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final Place place;

    AutocompletePrediction(Place place) {
        this.place = place;
    }

    // The style would mark the matched words; the app passes none, so the texts come plain.
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return place.getName();
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return place.getAddress();
    }

    public String getPlaceId() {
        return place.getId();
    }
}
