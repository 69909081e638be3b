// Stands in for the Places API's Place: one entry of places.json, filled in by Gson.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private String id;
    private String name;
    private String address;
    private double lat;
    private double lng;

    private Place() {
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
