/*
 * Robolectric tests that sign in the seeded driver, tap row buttons through DeliveryListTest's
 * helpers, and then read the backend paths those taps should have written. Each test starts from
 * the seed that AppTestCase restores, so every expected value follows from known starting records.
 * The three path constants share one delivery-key prefix across the business's deliveries, the
 * driver's own copies and the driver's record, and appending a digit picks one delivery.
 */
package com.miriza.deliverytracking;

import static com.miriza.deliverytracking.DeliveryListTest.ACCEPTED;
import static com.miriza.deliverytracking.DeliveryListTest.NEW;
import static com.miriza.deliverytracking.DeliveryListTest.rows;
import static com.miriza.deliverytracking.DeliveryListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.miriza.deliverytracking.main.MainActivity;
import com.miriza.deliverytracking.model.Model;
import com.miriza.deliverytracking.service.LocationService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * J5: the row buttons of the delivery lists and the updates they write.
 */
public class DeliveryActionsTest extends AppTestCase {

    /**
     * Appending a digit completes a seeded key; with "1" it names the same key that
     * current_delivery/uuid is expected to hold after Accept.
     */
    static final String DELIVERY = "deliveries/business1/-Nx0AaAaAaAaAaAaAa0";
    static final String MINE = "drivers_deliveries/driverUid1/-Nx0AaAaAaAaAaAaAa0";
    static final String DRIVER = "drivers/business1/driverUid1/";

    @Test
    public void acceptWritesItsUpdateAndStartsTrackingAndASecondIsRefused() {
        MainActivity main = signInAndOpenMain().get();
        tap(main, NEW, "Emma Lee", R.id.btnAccept);
        assertEquals("Accepted", valueAt(DELIVERY + "1/status"));
        assertEquals("Accepted", valueAt(MINE + "1/status"));
        assertEquals("-Nx0AaAaAaAaAaAaAa01", valueAt(DRIVER + "current_delivery/uuid"));
        // The seed plus this accept is expected to leave existing_delivery at 2.
        assertEquals(2L, valueAt(DRIVER + "existing_delivery"));
        // Accept must have started LocationService; getNextStartedService consumes that record.
        assertEquals(LocationService.class.getName(),
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());

        // A second accept while one delivery is active must be refused with a dialog, leaving that
        // delivery Assigned.
        tap(main, NEW, "Noah Patel", R.id.btnAccept);
        assertEquals(main.getString(R.string.you_are_not_able_to_accept_more_than_one_delivery), dialogMessage());
        assertEquals("Assigned", valueAt(MINE + "2/status"));
    }

    @Test
    public void rejectDeletesAPendingDeliveryAndDeclineUnassignsAnAcceptedOne() {
        MainActivity main = signInAndOpenMain().get();
        tap(main, NEW, "Emma Lee", R.id.btnAccept);
        tap(main, NEW, "Olivia Chen", R.id.btnReject);
        // Reject removes the delivery from both the business list and the driver's list.
        assertNull(valueAt(DELIVERY + "3"));
        assertNull(valueAt(MINE + "3"));

        tap(main, ACCEPTED, "Liam Brown", R.id.btnDecline);
        assertEquals("Not assigned", valueAt(DELIVERY + "4/status"));
        assertNull(valueAt(DELIVERY + "4/driver"));
        assertNull(valueAt(MINE + "4"));
        // Only the active delivery's decline stops the tracking that its Accept started.
        assertNull(shadowOf(main.getApplication()).getNextStoppedService());
        // This decline is for the delivery accepted earlier in this test, whose tracking must now
        // stop.
        tap(main, ACCEPTED, "Emma Lee", R.id.btnDecline);
        assertEquals(LocationService.class.getName(),
                shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
        // After both declines, the counter is expected back at 0.
        assertEquals(0L, valueAt(DRIVER + "existing_delivery"));
    }

    @Test
    public void startSetsInTransitCancelAddsMileageNoCarRefusesStart() {
        MainActivity main = signInAndOpenMain().get();
        tap(main, ACCEPTED, "Liam Brown", R.id.btnStartDelivery);
        assertEquals("In transit", valueAt(DELIVERY + "4/status"));
        assertEquals("In transit", valueAt(MINE + "4/status"));
        // A row in transit swaps Decline and Start for Cancel and Complete.
        assertEquals(Arrays.asList("Liam Brown In transit Cancel Complete delivery"), rows(main, ACCEPTED));

        // Fakes 2.5 miles of GPS distance so the cancel has mileage to record.
        Model.instance().getSharedPreferenceManager().setGpsMileage(2.5);
        tap(main, ACCEPTED, "Liam Brown", R.id.btnCancel);
        assertEquals("Accepted", valueAt(DELIVERY + "4/status"));
        assertEquals("Accepted", valueAt(MINE + "4/status"));
        assertEquals(1L, valueAt(DRIVER + "existing_delivery"));
        // Cancel stores the distance under today's date and resets the local counter to 0.
        assertEquals(Arrays.asList(2.5), todaysMileage());
        assertEquals(0.0, Model.instance().getSharedPreferenceManager().getGpsMileage(), 0);

        // Removing the driver's car makes the next start fail, with a dialog and the status left
        // unchanged.
        FirebaseDatabase.getInstance().getReference().child(DRIVER + "car").setValue(null);
        idle();
        tap(main, ACCEPTED, "Liam Brown", R.id.btnStartDelivery);
        assertEquals(main.getString(R.string.delivery_cannot_be_started), dialogMessage());
        assertEquals("Accepted", valueAt(MINE + "4/status"));
    }

    /** The driver's mileage entries of today, keyed as the app keys them. */
    static List<Object> todaysMileage() {
        // Days are keyed by day, full month name and year in US English.
        Map<?, ?> days = (Map<?, ?>) valueAt(DRIVER + "mileage");
        // If there is no entry for today, get returns null and the values() call throws, so the
        // test fails.
        return new ArrayList<Object>(((Map<?, ?>) days.get(
                new SimpleDateFormat("d MMMM yyyy", Locale.US).format(new Date()))).values());
    }

    private static String dialogMessage() {
        // Reads the message text of the most recently shown dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
