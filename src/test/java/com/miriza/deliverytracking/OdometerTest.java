/*
 * Tests the odometer screen that Complete opens for a started delivery. The shared setup starts
 * one accepted delivery, sets the GPS mileage counter to 4.2 by hand, taps Complete and builds the
 * screen from the intent that Complete started. A valid reading must complete both stored copies
 * of the delivery with 4.2 miles, record the reading on the driver's car and the car record, stop
 * the location service and finish with the completed result. Empty, lower or too-large readings
 * must each set their own field error and leave the car's reading alone.
 */
package com.miriza.deliverytracking;

import static com.miriza.deliverytracking.DeliveryActionsTest.DELIVERY;
import static com.miriza.deliverytracking.DeliveryActionsTest.DRIVER;
import static com.miriza.deliverytracking.DeliveryActionsTest.MINE;
import static com.miriza.deliverytracking.DeliveryActionsTest.todaysMileage;
import static com.miriza.deliverytracking.DeliveryListTest.ACCEPTED;
import static com.miriza.deliverytracking.DeliveryListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.miriza.deliverytracking.main.MainActivity;
import com.miriza.deliverytracking.main.OdometerValueActivity;
import com.miriza.deliverytracking.model.Model;
import com.miriza.deliverytracking.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * J6: the odometer screen that Complete opens for an in-transit delivery.
 */
public class OdometerTest extends AppTestCase {

    @Test
    public void aGoodReadingCompletesTheDelivery() {
        OdometerValueActivity odometer = completeStartedDelivery();
        confirm(odometer, "12345");
        // Both the business copy and the driver's copy of delivery 4 must be completed with the
        // counted mileage.
        for (String delivery : new String[] {DELIVERY + "4/", MINE + "4/"}) {
            assertEquals("Completed", valueAt(delivery + "status"));
            assertEquals(4.2, valueAt(delivery + "mileage"));
        }
        // The reading is stored as the long 12345, both on the driver's car and on the car record.
        assertEquals(12345L, valueAt(DRIVER + "car/odometr"));
        assertEquals(12345L, valueAt("cars/business1/car1/odometr"));
        // Today's mileage must hold exactly one entry, 4.2.
        assertEquals(Arrays.asList(4.2), todaysMileage());
        // The driver's existing-delivery marker is set back to 0 and the current delivery is
        // removed.
        assertEquals(0L, valueAt(DRIVER + "existing_delivery"));
        assertNull(valueAt(DRIVER + "current_delivery"));
        assertEquals(LocationService.class.getName(),
                shadowOf(odometer.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(OdometerValueActivity.DELIVERY_COMPLETED_RESULT, shadowOf(odometer).getResultCode());
        assertTrue(odometer.isFinishing());
    }

    @Test
    public void emptySmallerAndTooBigReadingsShowTheirErrors() {
        OdometerValueActivity odometer = completeStartedDelivery();
        assertEquals(odometer.getString(R.string.odometer_value_should_not_be_empty), confirm(odometer, ""));
        // 11999 is one below the stored 12000, so it is refused as less than the last reading.
        assertEquals(odometer.getString(R.string.current_value_is_less_than_last_registered),
                confirm(odometer, "11999"));
        // 3000000000 exceeds Integer.MAX_VALUE (2147483647) and must be refused as too big.
        assertEquals(odometer.getString(R.string.the_value_is_too_big), confirm(odometer, "3000000000"));
        // After three refusals, the car still reads 12000 and the screen stays open.
        assertEquals(12000L, valueAt("cars/business1/car1/odometr"));
        assertFalse(odometer.isFinishing());
    }

    /** Starts delivery 04, counts 4.2 GPS miles, taps Complete and opens the screen it starts. */
    private static OdometerValueActivity completeStartedDelivery() {
        MainActivity main = signInAndOpenMain().get();
        tap(main, ACCEPTED, "Liam Brown", R.id.btnStartDelivery);
        // The counter is set directly instead of simulating fixes, so the expected mileage is
        // exactly 4.2.
        Model.instance().getSharedPreferenceManager().setGpsMileage(4.2);
        tap(main, ACCEPTED, "Liam Brown", R.id.btnCompleteDelivery);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OdometerValueActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(OdometerValueActivity.class, started).setup().get();
    }

    /** Types the reading, taps Confirm and gives the field's error. */
    private static String confirm(OdometerValueActivity odometer, String reading) {
        EditText input = odometer.findViewById(R.id.input_odometer);
        input.setText(reading);
        odometer.findViewById(R.id.btnConfirm).performClick();
        idle();
        // String.valueOf gives "null" when no error is set, so a missing error shows up as that
        // text in the comparison.
        return String.valueOf(input.getError());
    }
}
