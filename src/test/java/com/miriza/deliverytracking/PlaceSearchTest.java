/*
 * Tests the place search that the sender step's pickup field opens for a result. openSearch builds
 * the flow, puts text in the pickup field, taps it and builds the search activity from the
 * recorded intent; it keeps the flow, the field and the intent in fields for later checks. Typing
 * must list matching places, and picking one must finish with the address and coordinates; fed
 * back to the flow, that result fills the pickup field. Text already in the field is passed along
 * and searched at once, and empty or unmatched text swaps the list for a prompt or a no-results
 * message.
 */
package com.miriza.deliverytracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.miriza.deliverytracking.fragments.SenderInfoFragment;
import com.miriza.deliverytracking.main.LocationSearchActivity;
import com.miriza.deliverytracking.main.NewDeliveryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J8: the place search opened from the sender step's pickup field. */
public class PlaceSearchTest extends AppTestCase {

    /**
     * State set by openSearch and read by both tests.
     */
    private NewDeliveryActivity flow;
    private TextView pickup;
    private Intent searchIntent;

    @Test
    public void typedTextListsPlacesAndPickReturnsAddressToPickupField() {
        LocationSearchActivity search = openSearch("");
        // Empty pickup text puts no input extra on the search intent.
        assertFalse(searchIntent.hasExtra(NewDeliveryActivity.LOCATION_INPUT));
        type(search, "market");
        RecyclerView list = search.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // The list is measured and laid out at 480 by 800 pixels, so its rows exist as child
        // views.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View ferry = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.tvPrimaryText)).getText().toString();
            // Keeps the matching row, otherwise the earlier match; if no row matches, ferry stays
            // null and performClick throws.
            ferry = name.equals("Ferry Building Marketplace") ? row : ferry;
        }
        ferry.performClick();
        idle();

        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        String address = "1 Ferry Building, San Francisco, CA 94111";
        assertEquals(address, result.getStringExtra("location name"));
        // Coordinates must match to within 1e-9, with 0 as the fallback if an extra is missing.
        assertEquals(37.7955, result.getDoubleExtra("latitude_key", 0), 1e-9);
        assertEquals(-122.3937, result.getDoubleExtra("longitude key", 0), 1e-9);
        // Returning the result to the flow as the answer to the recorded request must put the
        // address into the pickup field.
        shadowOf(flow).receiveResult(searchIntent, Activity.RESULT_OK, result);
        assertEquals(address, pickup.getText().toString());
    }

    @Test
    public void fieldTextStartsTheSearchAndEmptyOrUnmatchedTextShowsItsMessage() {
        LocationSearchActivity search = openSearch("coit");
        // Non-empty field text travels as the input extra and is searched at once, giving one
        // result with the prompt hidden.
        assertEquals("coit", searchIntent.getStringExtra(NewDeliveryActivity.LOCATION_INPUT));
        RecyclerView list = search.findViewById(R.id.recyclerView);
        View prompt = search.findViewById(R.id.llInputAddress);
        View noResults = search.findViewById(R.id.tvNoResults);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, prompt.getVisibility());

        // Only the latest text's places are listed, in the order the search gives them.
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("union", false);
        type(search, "square");
        layOut(list);
        String[] squares = {"Union Square", "Alamo Square", "Ghirardelli Square"};
        assertEquals(squares.length, list.getChildCount());
        for (int i = 0; i < squares.length; i++) {
            assertEquals(squares[i], DeliveryDetailsTest.text(list.getChildAt(i), R.id.tvPrimaryText));
        }

        // Unmatched text must show no-results, hide the list and empty the adapter.
        type(search, "xyzzy");
        assertEquals(View.VISIBLE, noResults.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        // Clearing the text must bring the prompt back and hide both the list and the no-results
        // message.
        type(search, "");
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(View.GONE, noResults.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Opens the flow from the New tab, taps the pickup field holding this text, opens the search. */
    private LocationSearchActivity openSearch(String pickupText) {
        flow = NewDeliveryTest.openNewDelivery(signInAndOpenMain().get());
        pickup = NewDeliveryTest.step(flow, SenderInfoFragment.class).getView().findViewById(R.id.etTakeFrom);
        pickup.setText(pickupText);
        pickup.performClick();
        // The field's tap is recorded as a start for result, and its intent is kept so the result
        // can be routed back later.
        searchIntent = shadowOf(flow).getNextStartedActivityForResult().intent;
        assertEquals(LocationSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        LocationSearchActivity search =
                Robolectric.buildActivity(LocationSearchActivity.class, searchIntent).setup().get();
        idle();
        return search;
    }

    /**
     * Sets the query without submitting it, then runs queued work so the listing is updated before
     * any check.
     */
    private static void type(LocationSearchActivity search, String text) {
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(text, false);
        idle();
    }
}
