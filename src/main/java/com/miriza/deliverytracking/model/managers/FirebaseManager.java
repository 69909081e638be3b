/*
 * Wraps the app's Firebase Realtime Database layout for the signed-in driver: it hands out
 * references and queries for deliveries, maintenance and comments, and builds multi-path update
 * maps that move a delivery through its statuses. Each update map keys absolute paths under
 * deliveries, drivers_deliveries, drivers and cars, so one updateChildren call can change the
 * business's copy, the driver's copy, the driver record and the car together. The business id and
 * cached Driver come from the shared-preference manager and the driver id from FirebaseAuth's
 * current user, so a signed-in user is required throughout. Several builders also adjust the
 * cached existing-delivery count as they build.
 */
package com.miriza.deliverytracking.model.managers;

import android.location.Location;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.miriza.deliverytracking.db.Delivery;
import com.miriza.deliverytracking.db.DeliveryComments;
import com.miriza.deliverytracking.db.Driver;
import com.miriza.deliverytracking.main.adapter.SectionsPagerAdapter;
import com.miriza.deliverytracking.model.Model;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseManager {

    /**
     * Root reference; every path below is resolved against it.
     */
    private final DatabaseReference firebaseRef;

    public FirebaseManager() {
        firebaseRef = FirebaseDatabase.getInstance().getReference();
    }

    public Query getDeliveriesQuery(SectionsPagerAdapter.Status status) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Query deliveriesQuery = null;
        // ACCEPTED and NEW both read the driver's whole delivery list unfiltered; only COMPLETED
        // is narrowed to entries whose status is "Completed".
        switch (status) {
            case ACCEPTED:
            case NEW:
                deliveriesQuery = firebaseRef.child("drivers_deliveries").child(user.getUid());
                break;

            case COMPLETED:
                deliveriesQuery = firebaseRef.child("drivers_deliveries").child(user.getUid())
                        .orderByChild("status").equalTo("Completed");
                break;
        }

        return deliveriesQuery;

    }

    public DatabaseReference getDeliveriesRef() {
        SharedPreferenceManager sharedPreferenceManager = Model.instance()
                .getSharedPreferenceManager();
        String businessId = sharedPreferenceManager.getBusinessId();
        // Business-wide list at deliveries/<businessId>, unlike the per-driver list from
        // getDeliveriesQuery.
        return firebaseRef.child("deliveries").child(businessId);
    }

    public DatabaseReference getDeliveryDriverRef() {
        String driverId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        return firebaseRef.child("drivers_deliveries").child(driverId);
    }

    public DatabaseReference getMaintenanceRef() {
        SharedPreferenceManager preferenceManager = Model.instance().getSharedPreferenceManager();
        Driver.Car car = preferenceManager.getDriver().getCar();
        DatabaseReference maintenanceRef = null;
        // With no car on the cached driver this returns null; otherwise the path is
        // cars/<businessId>/<carUuid>/maintenance.
        if (car != null) {
            String businessUuid = preferenceManager.getBusinessId();
            String carUuid = preferenceManager.getDriver().getCar().getUuid();
            maintenanceRef = firebaseRef.child("cars").child(businessUuid).child(carUuid).child("maintenance");
        }
        return maintenanceRef;
    }

    /**
     * Builds on the no-argument form, so it expects the cached driver to have a car.
     */
    public DatabaseReference getMaintenanceRef(String maintenanceId) {
        return getMaintenanceRef().child(maintenanceId);
    }

    /**
     * The returned map is not written here; the caller passes it to updateChildren. When
     * shouldIncreaseExistingDeliveries is set, the driver's counter is raised in the map and saved
     * to preferences right away, before any write happens.
     */
    public Map<String, Object> getDeliveryAcceptedUpdateParams(Delivery delivery,
                                                               boolean shouldIncreaseExistingDeliveries) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Set before the delivery is stored as current_delivery, so that snapshot already carries
        // the "Accepted" status.
        delivery.setStatus("Accepted");
        SharedPreferenceManager preferenceManager = Model.instance().getSharedPreferenceManager();
        String businessID = preferenceManager.getBusinessId();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(
                "/deliveries/" + businessID + "/" + delivery.getUuid() + "/status",
                "Accepted");
        childUpdates.put(
                "/drivers_deliveries/" + firebaseUser.getUid() + "/" + delivery.getUuid() + "/status",
                "Accepted");
        childUpdates.put("/drivers/" + businessID + "/" + firebaseUser.getUid() + "/current_delivery",
                delivery);
        // Accepting puts the driver and car in "Downtime"; they move to "In transit" only through
        // getDeliveryInTransitUpdateParams.
        childUpdates.put("/drivers/" + businessID + "/" + firebaseUser.getUid() + "/status",
                "Downtime");
        Driver driver = preferenceManager.getDriver();
        Driver.Car car = driver.getCar();
        if (car != null) {
            childUpdates.put("/cars/" + businessID + "/" + car.getUuid() + "/status",
                    "Downtime");
        }
        int existingDeliveries = driver.getExisting_delivery();
        // Pre-increment means the new value is both written and cached: a count of 2 becomes 3 in
        // the map and in preferences.
        if (shouldIncreaseExistingDeliveries) {
            childUpdates.put(
                    "/drivers/" + businessID + "/" + firebaseUser.getUid() + "/existing_delivery",
                    ++existingDeliveries);
            driver.setExisting_delivery(existingDeliveries);
            preferenceManager.saveDriver(driver);
        }
        return childUpdates;

    }

    /**
     * Sets the same four paths as the accepted update, all to "In transit", with the car following
     * when present; the delivery counter is left alone.
     */
    public Map<String, Object> getDeliveryInTransitUpdateParams(Delivery delivery) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        SharedPreferenceManager preferenceManager = Model.instance().getSharedPreferenceManager();
        String businessID = preferenceManager.getBusinessId();
        delivery.setStatus("In transit");
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(
                "/deliveries/" + businessID + "/" + delivery.getUuid() + "/status",
                "In transit");
        childUpdates.put(
                "/drivers_deliveries/" + firebaseUser.getUid() + "/" + delivery.getUuid() + "/status",
                "In transit");
        childUpdates.put("/drivers/" + businessID + "/" + firebaseUser.getUid() + "/current_delivery",
                delivery);
        childUpdates.put("/drivers/" + businessID + "/" + firebaseUser.getUid() + "/status",
                "In transit");
        Driver driver = preferenceManager.getDriver();
        Driver.Car car = driver.getCar();
        if (car != null) {
            childUpdates.put("/cars/" + businessID + "/" + car.getUuid() + "/status",
                    "In transit");
        }
        return childUpdates;

    }

    /**
     * Hands the delivery back: null values in an updateChildren map delete those nodes, so the
     * driver field, the driver's own copy and current_delivery are removed while the business copy
     * returns to "Not assigned".
     */
    public Map<String, Object> getDeliveryNotAssignedUpdateParams(Delivery delivery) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        SharedPreferenceManager preferenceManager = Model.instance().getSharedPreferenceManager();
        String businessID = preferenceManager.getBusinessId();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(
                "/deliveries/" + businessID + "/" + delivery.getUuid() + "/status",
                "Not assigned");
        childUpdates.put(
                "/deliveries/" + businessID + "/" + delivery.getUuid() + "/driver",
                null);
        childUpdates.put(
                "/drivers_deliveries/" + firebaseUser.getUid() + "/" + delivery.getUuid(),
                null);
        childUpdates.put("/drivers/" + businessID + "/" + firebaseUser.getUid() + "/current_delivery",
                null);
        childUpdates.put("/drivers/" + businessID + "/" + firebaseUser.getUid() + "/status",
                "Downtime");
        Driver driver = preferenceManager.getDriver();
        Driver.Car car = driver.getCar();
        if (car != null) {
            childUpdates.put("/cars/" + businessID + "/" + car.getUuid() + "/status",
                    "Downtime");
        }
        // The counter is lowered unconditionally here, for example 3 becomes 2, and cached at
        // once.
        int existingDeliveries = driver.getExisting_delivery();
        childUpdates.put("/drivers/" + businessID + "/" + firebaseUser.getUid() + "/existing_delivery",
                --existingDeliveries);
        driver.setExisting_delivery(existingDeliveries);
        preferenceManager.saveDriver(driver);
        return childUpdates;

    }

    /**
     * Removes the delivery from both the business list and the driver's list and frees the driver
     * and car; unlike the not-assigned path, the counter is not changed.
     */
    public Map<String, Object> getDeliveryDeleteUpdateParams(Delivery delivery) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        SharedPreferenceManager preferenceManager = Model.instance().getSharedPreferenceManager();
        String businessID = preferenceManager.getBusinessId();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/deliveries/" + businessID + "/" + delivery.getUuid(), null);
        childUpdates.put(
                "/drivers_deliveries/" + firebaseUser.getUid() + "/" + delivery.getUuid(),
                null);
        childUpdates.put("/drivers/" + businessID + "/" + firebaseUser.getUid() + "/current_delivery",
                null);
        childUpdates.put("/drivers/" + businessID + "/" + firebaseUser.getUid() + "/status",
                "Downtime");
        Driver driver = preferenceManager.getDriver();
        Driver.Car car = driver.getCar();
        if (car != null) {
            childUpdates.put("/cars/" + businessID + "/" + car.getUuid() + "/status",
                    "Downtime");
        }
        return childUpdates;

    }

    /**
     * The driver's entry is kept and marked "Completed" rather than deleted, which is what lets
     * the COMPLETED query in getDeliveriesQuery find it.
     */
    public Map<String, Object> getDeliveryCompletedUpdateParams(Delivery delivery, int odometrValue) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        SharedPreferenceManager preferenceManager = Model.instance().getSharedPreferenceManager();
        String businessID = preferenceManager.getBusinessId();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(
                "/deliveries/" + businessID + "/" + delivery.getUuid() + "/status",
                "Completed");
        childUpdates.put(
                "/drivers_deliveries/" + firebaseUser.getUid() + "/" + delivery.getUuid() + "/status",
                "Completed");
        childUpdates.put("/drivers/" + businessID + "/" + firebaseUser.getUid() + "/current_delivery",
                null);
        childUpdates.put("/drivers/" + businessID + "/" + firebaseUser.getUid() + "/status",
                "Downtime");
        // The odometer reading goes to the car copy under the driver record every time, and to the
        // cars node only when the cached driver has a car.
        childUpdates.put("/drivers/" + businessID + "/" + firebaseUser.getUid() + "/car/odometr",
                odometrValue);
        Driver driver = preferenceManager.getDriver();
        Driver.Car car = driver.getCar();
        if (car != null) {
            childUpdates.put("/cars/" + businessID + "/" + car.getUuid() + "/odometr",
                    odometrValue);
            childUpdates.put("/cars/" + businessID + "/" + car.getUuid() + "/status",
                    "Downtime");
        }
        // Lowered by one and cached, as in getDeliveryNotAssignedUpdateParams.
        int existingDeliveries = driver.getExisting_delivery();
        childUpdates.put("/drivers/" + businessID + "/" + firebaseUser.getUid() + "/existing_delivery",
                --existingDeliveries);
        driver.setExisting_delivery(existingDeliveries);
        preferenceManager.saveDriver(driver);
        return childUpdates;
    }

    /**
     * Only the driver's map/lat and map/lng are set, in degrees as Location reports them; the
     * caller still has to apply the returned map.
     */
    public Map<String, Object> getDriverPosUpdateParams(Location location) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        SharedPreferenceManager preferenceManager = Model.instance().getSharedPreferenceManager();
        String businessID = preferenceManager.getBusinessId();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/drivers/" + businessID + "/" + firebaseUser.getUid() + "/map/lat",
                location.getLatitude());
        childUpdates.put("/drivers/" + businessID + "/" + firebaseUser.getUid() + "/map/lng",
                location.getLongitude());
        return childUpdates;
    }

    /**
     * Points at the driver's copy of one delivery, not the business copy.
     */
    public DatabaseReference getDeliveryReference(String uuid) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        return firebaseRef.child("drivers_deliveries").child(firebaseUser.getUid()).child(uuid);
    }

    public Query getDeliveryNotes(String deliveryUuid) {
        return  firebaseRef.child("comments").child(deliveryUuid);
    }

    /**
     * push() adds each comment under a new generated key, so repeated calls never overwrite
     * earlier comments; the write is started but not awaited.
     */
    public void addComments(Delivery delivery, DeliveryComments deliveryComments) {
        firebaseRef.child("comments").child(delivery.getUuid()).push()
                .setValue(deliveryComments);
    }

    public void addMileage(double mileage) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        SharedPreferenceManager sharedPreferenceManager = Model.instance()
                .getSharedPreferenceManager();
        String businessId = sharedPreferenceManager.getBusinessId();
        long timeStamp = System.currentTimeMillis();
        // Mileage is grouped by day, formatted with a full English month name in the device's
        // default time zone, and each call pushes a separate entry under that day.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy", Locale.US);
        String dateString = sdf.format(timeStamp);
        firebaseRef.child("drivers").child(businessId).child(user.getUid()).child("mileage")
                .child(dateString)
                .push().setValue(mileage);
    }

    public void addDeliveryMileage(double mileage, Delivery delivery) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        SharedPreferenceManager sharedPreferenceManager = Model.instance()
                .getSharedPreferenceManager();
        String businessId = sharedPreferenceManager.getBusinessId();
        // Both copies of the delivery get the same mileage in one multi-path update, so they
        // change together or not at all.
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(
                "/deliveries/" + businessId + "/" + delivery.getUuid() + "/mileage",
                mileage);
        childUpdates.put(
                "/drivers_deliveries/" + user.getUid() + "/" + delivery.getUuid() +"/mileage",
                mileage);
        firebaseRef.updateChildren(childUpdates);
    }

}
