// Stands in for the Places server's GeoDataApi: autocomplete and look-up by id over the place list
// shipped as places.json at the class path root.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GeoDataApi {
    private final Map<String, Place> places = new LinkedHashMap<>();

    GeoDataApi() {
        try (Reader reader = new InputStreamReader(GeoDataApi.class.getResourceAsStream("/places.json"),
                StandardCharsets.UTF_8)) {
            for (Place place : new Gson().fromJson(reader, Place[].class)) {
                places.put(place.getId(), place);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The places whose name or address holds every word of the query, case ignored. The bounds and
     * the filter are not used: the app passes null for both.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                  Object bounds, Object filter) {
        String[] words = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Place place : places.values()) {
            String text = (place.getName() + "\n" + place.getAddress()).toLowerCase(Locale.ROOT);
            boolean matches = !words[0].isEmpty();
            for (String word : words) {
                matches &= text.contains(word);
            }
            if (matches) {
                predictions.add(new AutocompletePrediction(place));
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(predictions));
    }

    /** The places with these ids; an unknown id fails the whole look-up. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            Place place = places.get(id);
            if (place == null) {
                Status notFound = new Status(CommonStatusCodes.ERROR, "No place with id " + id);
                return new PendingResult<>(new PlaceBuffer(notFound, new ArrayList<Place>()));
            }
            found.add(place);
        }
        return new PendingResult<>(new PlaceBuffer(Status.RESULT_SUCCESS, found));
    }
}
