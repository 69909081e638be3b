/*
 * Drives the location service through a signed-in main screen and checks what it does with
 * simulated GPS fixes. Accept starts the service, and the test then builds that service itself.
 * Each fix must become the driver's map position, and the GPS mileage counter must grow only
 * between Start and a Cancel or a completion. The fix helper advances a shared clock by one
 * minute, so fixes must go through it in order. Expected miles are recomputed from the same
 * coordinates with the platform's distance formula. Completing through the odometer screen must
 * stop the service, give the counted miles to the delivery and reset the counter to zero.
 */
package com.miriza.deliverytracking;

import static com.miriza.deliverytracking.DeliveryDetailsTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.miriza.deliverytracking.main.MainActivity;
import com.miriza.deliverytracking.main.OdometerValueActivity;
import com.miriza.deliverytracking.model.Model;
import com.miriza.deliverytracking.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J13: the location service that Accept starts writes each GPS fix and counts the miles. */
public class LocationServiceTest extends AppTestCase {

    /**
     * Key of the seeded delivery that accept works on; the completion test reads that delivery's
     * mileage under this key.
     */
    private static final String ASSIGNED = "-Nx0AaAaAaAaAaAaAa01";
    /**
     * Receiver name that picks this delivery's row in the list for every tap.
     */
    private static final String RECEIVER = "Emma Lee";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * Elapsed-realtime nanoseconds of the last simulated fix. It starts at zero and each fix adds
     * one minute, so the first fix is stamped at 60 seconds.
     */
    private long clock;

    /** Accepts the seeded Assigned delivery and creates the service that Accept started. */
    private void accept() {
        main = signInAndOpenMain().get();
        DeliveryListTest.tap(main, DeliveryListTest.NEW, RECEIVER, R.id.btnAccept);
        // Robolectric only records a started service, so the test checks the recorded intent and
        // builds the service from that same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // The fine-location permission is granted before the service is created and started, so
        // the service starts with the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 0);
    }

    /**
     * Taps a button on the same delivery's row, which after Accept is under the accepted tab.
     */
    private void tap(int button) {
        DeliveryListTest.tap(main, DeliveryListTest.ACCEPTED, RECEIVER, button);
    }

    /** A GPS fix a minute after the last one; it becomes the driver's position. */
    private Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Adds 60 000 000 000 ns to the clock before stamping, so each fix is strictly later than
        // the one before it.
        fix.setElapsedRealtimeNanos(clock += 60_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        // The driver's map position must equal the fix exactly, with a delta of 0, which shows
        // that the service wrote it.
        assertEquals(lat, (Double) valueAt("drivers/business1/driverUid1/map/lat"), 0);
        assertEquals(lng, (Double) valueAt("drivers/business1/driverUid1/map/lng"), 0);
        return fix;
    }

    private static double miles(Location from, Location to) {
        float[] meters = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(),
                to.getLongitude(), meters);
        // distanceBetween puts meters into a float, and dividing by 1609.344 meters per mile gives
        // miles. For example, the a-to-b step of 0.0145 degrees of latitude is about 1612 m, which
        // is about 1.00 mile.
        return meters[0] / 1609.344;
    }

    private static double gpsMileage() {
        return Model.instance().getSharedPreferenceManager().getGpsMileage();
    }

    @Test
    public void countsTheMilesBetweenFixesAndCompleteHandsThemToTheDelivery() {
        accept();
        tap(R.id.btnStartDelivery);
        Location a = fix(37.7955, -122.3937);
        Location b = fix(37.8100, -122.3937);
        Location c = fix(37.8100, -122.3754);
        double counted = gpsMileage();
        // Both legs are about one mile each: a to b is a pure latitude step and b to c a pure
        // longitude step. The counted total must therefore be within 0.051 miles of about 2.
        assertEquals(miles(a, b) + miles(b, c), counted, 0.051);

        // Complete opens the odometer screen; confirming a reading there ends the delivery.
        tap(R.id.btnCompleteDelivery);
        OdometerValueActivity odometer = next(main, OdometerValueActivity.class);
        ((EditText) odometer.findViewById(R.id.input_odometer)).setText("12003");
        odometer.findViewById(R.id.btnConfirm).performClick();
        idle();
        assertEquals(LocationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Number delivered = (Number) valueAt("deliveries/business1/" + ASSIGNED + "/mileage");
        // The delivery's stored mileage must match the counted miles exactly, and the counter must
        // then read 0.
        assertEquals(counted, delivered.doubleValue(), 0);
        assertEquals(0.0, gpsMileage(), 0);
    }

    @Test
    public void countsOnlyWhileStartedAndGoesOnFromAReset() {
        accept();
        fix(37.7955, -122.3937);
        Location b = fix(37.8100, -122.3937);
        // Fixes taken before Start move the driver but add no miles.
        assertEquals(0.0, gpsMileage(), 0);

        tap(R.id.btnStartDelivery);
        Location c = fix(37.8100, -122.3754);
        // The first counted leg runs from b, the last fix taken before Start, so the position from
        // before Start carries over.
        assertEquals(miles(b, c), gpsMileage(), 0.051);
        tap(R.id.btnCancel);
        Location d = fix(37.7955, -122.3754);
        // Cancel resets the counter to zero, and the fix taken after Cancel adds nothing.
        assertEquals(0.0, gpsMileage(), 0);

        tap(R.id.btnStartDelivery);
        // After the restart, counting goes on from d, the last fix seen while nothing was counted.
        assertEquals(miles(d, fix(37.7955, -122.3937)), gpsMileage(), 0.051);
    }
}
