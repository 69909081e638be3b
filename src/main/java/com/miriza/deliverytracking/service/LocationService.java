package com.miriza.deliverytracking.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.google.firebase.database.FirebaseDatabase;
import com.miriza.deliverytracking.model.Model;
import com.miriza.deliverytracking.model.managers.FirebaseManager;
import com.miriza.deliverytracking.model.managers.SharedPreferenceManager;

/**
 * Tracks the driver while a delivery is active: every GPS fix is written to the driver's map
 * position, and while distance counting is on the distance from the previous fix is added, in
 * miles, to the GPS mileage in preferences.
 */
public class LocationService extends Service implements LocationListener {

    private static final long MIN_TIME_MILLIS = 5000;
    private static final float MIN_DISTANCE_METERS = 10;
    private static final double METERS_PER_MILE = 1609.344;

    private LocationManager locationManager;
    private SharedPreferenceManager sharedPreferenceManager;
    private FirebaseManager firebaseManager;
    private Location lastLocation;
    /**
     * The unrounded mileage counted here; getGpsMileage() gives it rounded to 0.1 mile.
     */
    private double mileage;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferenceManager = Model.instance().getSharedPreferenceManager();
        firebaseManager = Model.instance().getFirebaseManager();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MILLIS,
                    MIN_DISTANCE_METERS, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        FirebaseDatabase.getInstance().getReference()
                .updateChildren(firebaseManager.getDriverPosUpdateParams(location));
        if (sharedPreferenceManager.isCalculateDistance() && lastLocation != null) {
            // A stored value further from this one than the 0.05 rounding was reset (cancel,
            // complete) or changed elsewhere: counting goes on from it.
            double storedMileage = sharedPreferenceManager.getGpsMileage();
            if (Math.abs(storedMileage - mileage) > 0.051) {
                mileage = storedMileage;
            }
            mileage += lastLocation.distanceTo(location) / METERS_PER_MILE;
            sharedPreferenceManager.setGpsMileage(mileage);
        }
        lastLocation = location;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
