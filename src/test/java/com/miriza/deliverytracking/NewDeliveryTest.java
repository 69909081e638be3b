/*
 * Walks the three-step new-delivery flow in a view pager (sender, parcel, receiver) and then the
 * summary screen that the flow opens. The flow is reached from the main screen's New tab. Steps
 * are found among the flow's fragments by class and driven by clicks, and address fields are
 * filled by feeding a place-search result back to the flow. Send must write one pending delivery
 * under both the business and the driver, then return to main with the New tab showing it. Cancel
 * must write nothing. The step tests check each forward button's gate, back navigation that keeps
 * input, and Cancel from any step.
 */
package com.miriza.deliverytracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miriza.deliverytracking.fragments.ParcelInfoFragment;
import com.miriza.deliverytracking.fragments.ReceiverInfoFragment;
import com.miriza.deliverytracking.fragments.SenderInfoFragment;
import com.miriza.deliverytracking.main.MainActivity;
import com.miriza.deliverytracking.main.NewDeliveryActivity;
import com.miriza.deliverytracking.main.SummaryActivity;
import com.miriza.deliverytracking.main.adapter.DeliveryListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** J7: the new-delivery steps, the summary, Send and Cancel. */
public class NewDeliveryTest extends AppTestCase {

    /**
     * The flow activity under test. openFlow or the cancel loop sets it, and click, pick and page
     * read it.
     */
    private NewDeliveryActivity flow;

    @Test
    public void sendWritesPendingDeliveryAndMainShowsItOnNewTab() {
        SummaryActivity summary = openSummary();
        // Joins the six summary texts with "|", so a single assertion checks every value and their
        // order.
        String shown = "";
        for (int id : new int[] {R.id.tvSender, R.id.tvSenderAddress, R.id.tvParcelName, R.id.tvDescription,
                R.id.tvReceiver, R.id.tvReceiverAddress}) {
            shown += ((TextView) summary.findViewById(id)).getText() + "|";
        }
        assertEquals("Dana|1 Ferry Building|Lamp|Glass|Rae|100 Larkin Street|", shown);
        // Keys that exist before Send; removing them afterwards leaves only the newly written key.
        Set<?> seeded = deliveries().keySet();
        summary.findViewById(R.id.tvSend).performClick();
        idle();
        // The keys are copied into a new set, so removeAll does not change the map through its
        // live key set view.
        Set<Object> keys = new HashSet<Object>(deliveries().keySet());
        keys.removeAll(seeded);
        assertEquals(1, keys.size());
        String key = (String) keys.iterator().next();
        Map<?, ?> written = (Map<?, ?>) valueAt("deliveries/business1/" + key);
        // The driver's copy must equal the business copy field for field.
        assertEquals(written, valueAt("drivers_deliveries/driverUid1/" + key));
        assertEquals("Pending approval", written.get("status"));
        assertEquals(key, written.get("uuid"));
        // Nested maps are printed through a TreeMap, so keys come out sorted and the string
        // comparison does not depend on map order.
        assertEquals("{driver_uuid=driverUid1, first_name=Alex, last_name=Morgan}", sorted(written.get("driver")));
        assertEquals("{address=1 Ferry Building, lat=37.7955, lng=-122.3937}{address=100 Larkin Street, lat=37.779, "
                + "lng=-122.4159}", sorted(written.get("take_from")) + sorted(written.get("destination")));
        // The date is in epoch milliseconds, so it must be no older than a minute and not in the
        // future.
        long age = System.currentTimeMillis() - ((Number) written.get("date")).longValue();
        assertTrue(age >= 0 && age < 60000);

        // Send starts main with an intent; building main from that intent shows where the driver
        // lands.
        Intent back = shadowOf(summary).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        idle();
        ViewPager tabs = main.findViewById(R.id.viewPager);
        // The intent's status extra must equal the title of page 1, and the pager must open on
        // that page.
        assertEquals(tabs.getAdapter().getPageTitle(1), back.getStringExtra(SummaryActivity.STATUS_KEY));
        assertEquals(1, tabs.getCurrentItem());
        RecyclerView list = newTab(main).getView().findViewById(R.id.deliveriesList);
        // The adapter's data is serialized with Gson and searched for the new key, so the test
        // passes if any listed item contains it.
        assertTrue(new Gson().toJson(((DeliveryListAdapter) list.getAdapter()).getData()).contains(key));
    }

    @Test
    public void summaryCancelReturnsToMainAndWritesNothing() {
        SummaryActivity summary = openSummary();
        // Both trees are turned into one string before and after the tap; equal strings mean
        // Cancel wrote nothing.
        Object before = valueAt("deliveries") + "" + valueAt("drivers_deliveries");
        summary.findViewById(R.id.tvCancel).performClick();
        idle();
        assertEquals(before, valueAt("deliveries") + "" + valueAt("drivers_deliveries"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepButtonsWaitForBothFieldsAndBackKeepsParcelInput() {
        openFlow();
        checkGate(step(flow, SenderInfoFragment.class), R.id.tvNext, R.id.etName, R.id.etTakeFrom);
        click(SenderInfoFragment.class, R.id.tvNext);
        Fragment parcel = step(flow, ParcelInfoFragment.class);
        checkGate(parcel, R.id.tvNext, R.id.etParcelName, R.id.etDescription);
        click(ParcelInfoFragment.class, R.id.tvNext);
        checkGate(step(flow, ReceiverInfoFragment.class), R.id.tvDone, R.id.etName, R.id.etDestination);
        // checkGate leaves A and B in each step's fields, and the parcel step's B must already be
        // in the flow's delivery.
        assertEquals("B", flow.getNewDelivery().getDescription());

        // Back on the receiver step goes to page 1, and system back from there goes to page 0.
        click(ReceiverInfoFragment.class, R.id.tvBack);
        assertEquals(1, page());
        flow.onBackPressed();
        idle();
        assertEquals(0, page());
        // onBack on the first page must leave the pager on that page.
        flow.onBack();
        assertEquals(0, page());
        // Going forward again must show the parcel step with its earlier text still in place.
        flow.onNext();
        idle();
        assertEquals("A", text(parcel, R.id.etParcelName));
        assertEquals("B", text(parcel, R.id.etDescription));
        click(ParcelInfoFragment.class, R.id.tvBack);
        assertEquals(0, page());
        // System back on the first page must finish the flow.
        flow.onBackPressed();
        assertTrue(flow.isFinishing());
    }

    @Test
    public void cancelLeavesTheFlowFromEveryStep() {
        openFlow();
        Class<?>[] steps = {SenderInfoFragment.class, ParcelInfoFragment.class, ReceiverInfoFragment.class};
        for (int page = 0; page < steps.length; page++) {
            // For each step, a fresh flow is built from the same intent and moved forward that
            // many times with onNext; at page 0 it cancels at once.
            flow = Robolectric.buildActivity(NewDeliveryActivity.class, flow.getIntent()).setup().get();
            for (int p = 0; p < page; p++) {
                flow.onNext();
                idle();
            }
            click(steps[page], R.id.tvCancel);
            // The step's class name labels any failure.
            assertTrue(steps[page].getSimpleName(), flow.isFinishing());
        }
    }

    /** Opens main's New tab and taps its New-delivery button; returns the flow it starts. */
    static NewDeliveryActivity openNewDelivery(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        // Tapping the New-delivery button must start the flow activity, which is then built from
        // that intent and its queued work run.
        newTab(main).getView().findViewById(R.id.btnNewDelivery).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NewDeliveryActivity.class.getName(), started.getComponent().getClassName());
        NewDeliveryActivity flow = Robolectric.buildActivity(NewDeliveryActivity.class, started).setup().get();
        idle();
        return flow;
    }

    static Fragment step(NewDeliveryActivity flow, Class<?> type) {
        // Returns the first attached fragment of the given class, or null if there is none;
        // callers dereference the result, so a missing step fails with an exception.
        for (Fragment f : flow.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private void openFlow() {
        flow = openNewDelivery(signInAndOpenMain().get());
    }

    /** Fills the steps as a driver does; the picks come back as the place search returns them. */
    private SummaryActivity openSummary() {
        openFlow();
        setText(step(flow, SenderInfoFragment.class), R.id.etName, "Dana");
        // Addresses are set through pick, so the flow receives coordinates as well as text, and
        // the summary and the written delivery later show both.
        pick(SenderInfoFragment.class, R.id.etTakeFrom, "1 Ferry Building", 37.7955, -122.3937);
        click(SenderInfoFragment.class, R.id.tvNext);
        setText(step(flow, ParcelInfoFragment.class), R.id.etParcelName, "Lamp");
        setText(step(flow, ParcelInfoFragment.class), R.id.etDescription, "Glass");
        click(ParcelInfoFragment.class, R.id.tvNext);
        setText(step(flow, ReceiverInfoFragment.class), R.id.etName, "Rae");
        pick(ReceiverInfoFragment.class, R.id.etDestination, "100 Larkin Street", 37.779, -122.4159);
        click(ReceiverInfoFragment.class, R.id.tvDone);
        // Done starts the summary, which is built from that recorded intent.
        return Robolectric.buildActivity(SummaryActivity.class, shadowOf(flow).getNextStartedActivity()).setup().get();
    }

    private void pick(Class<?> type, int field, String address, double lat, double lng) {
        // Tapping the address field starts the search for a result. The test answers that request
        // with RESULT_OK and the address and coordinate extras.
        click(type, field);
        Intent search = shadowOf(flow).getNextStartedActivityForResult().intent;
        shadowOf(flow).receiveResult(search, Activity.RESULT_OK, new Intent()
                .putExtra("location name", address).putExtra("latitude_key", lat).putExtra("longitude key", lng));
    }

    /** The button is enabled only while both fields hold text. */
    private static void checkGate(Fragment step, int button, int first, int second) {
        TextView btn = step.getView().findViewById(button);
        assertFalse(btn.isEnabled());
        // The button starts disabled. The inputs then go filled/empty, both filled, empty/filled
        // and both filled again, which covers enabling, disabling from either field and
        // re-enabling. The last pair leaves A and B in the fields.
        String[][] inputs = {{"A", ""}, {"A", "B"}, {"", "B"}, {"A", "B"}};
        for (String[] input : inputs) {
            setText(step, first, input[0]);
            setText(step, second, input[1]);
            // The button must be enabled exactly when both fields are non-empty; for example, A
            // with an empty second field gives disabled.
            assertEquals(!input[0].isEmpty() && !input[1].isEmpty(), btn.isEnabled());
        }
    }

    private void click(Class<?> type, int id) {
        // Queued work is run after every click, because page changes and started activities are
        // checked right after.
        step(flow, type).getView().findViewById(id).performClick();
        idle();
    }

    private int page() {
        return ((ViewPager) flow.findViewById(R.id.viewPager)).getCurrentItem();
    }

    private static Fragment newTab(MainActivity main) {
        Fragment deliveries = main.getSupportFragmentManager().findFragmentByTag("DeliveriesFragment");
        // Pager pages carry the tag "android:switcher:" plus the pager id and the page index, so
        // index 1 is the New tab.
        return deliveries.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
    }

    private static String sorted(Object map) {
        // Copying into a TreeMap sorts by key and gives a stable toString.
        return new TreeMap<Object, Object>((Map<?, ?>) map).toString();
    }

    private static Map<?, ?> deliveries() {
        // All of the business's deliveries, keyed by delivery key.
        return (Map<?, ?>) valueAt("deliveries/business1");
    }

    private static void setText(Fragment step, int id, String text) {
        ((TextView) step.getView().findViewById(id)).setText(text);
    }

    private static String text(Fragment step, int id) {
        return ((TextView) step.getView().findViewById(id)).getText().toString();
    }
}
