/*
 * Keeps a few app-wide values in one private SharedPreferences file: a business id, the current
 * driver as Gson JSON, the active delivery uuid, a GPS mileage figure and a distance-calculation
 * flag. Each setter writes one key and calls apply(), so the disk write happens in the background.
 * Getters fall back to "", "0" or false when a key is missing, and the clear methods write ""
 * instead of removing the key.
 */
package com.miriza.deliverytracking.model.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.miriza.deliverytracking.App;
import com.miriza.deliverytracking.db.Driver;

import java.util.Locale;

public class SharedPreferenceManager {

    private final String PREF_NAME;

    private final String PREF_BUSINESS_ID = "pref_business_id";
    private final String PREF_DRIVER = "pref_driver";
    private final String PREF_ACTIVE_DELIVERY_UUID = "pref_active_delivery_uuid";
    private final String PREF_MILEAGE_GPS = "pref_mileage_gps";
    private final String PREF_CALCULATE_DISTANCE = "pref_calculate_distance";

    private final SharedPreferences sharedPreferences;

    public SharedPreferenceManager(Context context) {
        // The file name is the package name plus "_preferences", which is the name Android uses
        // for the default shared preferences. Mode 0 is MODE_PRIVATE.
        PREF_NAME = App.getSharedContext().getPackageName() + "_preferences";
        sharedPreferences = context.getSharedPreferences(PREF_NAME, 0);
    }

    public void saveBusinessId(String businessId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_BUSINESS_ID, businessId);
        editor.apply();
    }

    public String getBusinessId() {
        return sharedPreferences.getString(PREF_BUSINESS_ID, "");
    }

    public void clearBusinessId() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_BUSINESS_ID, "");
        editor.apply();
    }

    public void saveDriver(Driver driver) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String driverJson = gson.toJson(driver);
        editor.putString(PREF_DRIVER, driverJson);
        editor.apply();
    }

    /**
     * Returns null when no driver is stored or after clearDriver, because Gson gives null for
     * empty JSON input. Each call builds a new Driver object.
     */
    public Driver getDriver() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(PREF_DRIVER, "");
        return gson.fromJson(json, Driver.class);
    }

    public void clearDriver() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_DRIVER, "");
        editor.apply();
    }

    public void setActiveDeliveryUuid(String activeDeliveryUuid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_ACTIVE_DELIVERY_UUID, activeDeliveryUuid);
        editor.apply();
    }

    public String getActiveDeliveryUuid() {
        return sharedPreferences.getString(PREF_ACTIVE_DELIVERY_UUID, "");
    }

    /**
     * Clears only when the stored uuid equals the given one. If "b" is active,
     * clearActiveDelivery("a") changes nothing, so finishing an older delivery does not wipe a
     * newer active one.
     */
    public void clearActiveDelivery(String uuid) {
        String activeDeliveryUuid = sharedPreferences.getString(PREF_ACTIVE_DELIVERY_UUID, "");
        if (activeDeliveryUuid.equals(uuid)) {
            setActiveDeliveryUuid("");
        }
    }

    public void setGpsMileage(double gpsMileage) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // SharedPreferences has no double type, so the value is stored as text at full precision.
        // Rounding happens only on read.
        String stringMileage = Double.toString(gpsMileage);
        editor.putString(PREF_MILEAGE_GPS, stringMileage);
        editor.apply();
    }

    // Returns the stored mileage rounded to one decimal place
    public double getGpsMileage() {
        String stringMileage = sharedPreferences.getString(PREF_MILEAGE_GPS, "0");
        // Double.valueOf throws NumberFormatException if the stored text is not a number.
        Double rawMiles = Double.valueOf(stringMileage);
        // Locale.US forces '.' as the decimal separator, so parseDouble can read the result back.
        // For example, 12.34 gives "12.3" and 12.3, 7.96 gives "8.0" and 8.0, and a missing key
        // gives 0.0.
        String mileage = String.format(Locale.US, "%.1f", rawMiles);
        return Double.parseDouble(mileage);
    }

    public void setCalculateDistance(boolean isEnabled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_CALCULATE_DISTANCE, isEnabled);
        editor.apply();
    }

    public boolean isCalculateDistance() {
        return sharedPreferences.getBoolean(PREF_CALCULATE_DISTANCE, false);
    }
}
