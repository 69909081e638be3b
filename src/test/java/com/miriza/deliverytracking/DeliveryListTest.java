/*
 * Tests the three delivery tabs of MainActivity by rendering each tab's list and reducing every
 * row to a string of its visible text. page() switches the pager and finds the tab's fragment by
 * the tag FragmentPagerAdapter gives it. list() lays out the RecyclerView so its rows exist,
 * rows() flattens each row through shown(), and tap() finds a row by receiver and clicks a button
 * in it. The tests check the seeded rows, then change the backend directly and check that the tabs
 * follow.
 */
package com.miriza.deliverytracking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.miriza.deliverytracking.fragments.DeliveriesFragment;
import com.miriza.deliverytracking.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * J4: the delivery tabs of MainActivity. Its helpers page(), list(), rows() and tap() also serve
 * DeliveryActionsTest and OdometerTest.
 */
public class DeliveryListTest extends AppTestCase {

    /**
     * Tab indexes in pager order, matching the titles Accepted, New and Completed.
     */
    static final int ACCEPTED = 0, NEW = 1, COMPLETED = 2;

    @Test
    public void tabsListTheDeliveriesWithTheButtonsOfTheirStatus() {
        MainActivity main = signInAndOpenMain().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The Accepted tab is expected to be shown first.
        assertEquals(ACCEPTED, pager.getCurrentItem());
        assertEquals("Accepted New Completed", pager.getAdapter().getPageTitle(0) + " "
                + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
        assertEquals(Arrays.asList("Liam Brown Accepted Decline Start delivery"), rows(main, ACCEPTED));
        assertEquals(Arrays.asList("Olivia Chen Pending approval Reject", "Noah Patel Reject Accept",
                "Emma Lee Reject Accept"), rows(main, NEW));
        assertEquals(Arrays.asList("Mia Garcia 12.5 miles", "Ethan Wong 7.3 miles"), rows(main, COMPLETED));
        for (int tab = ACCEPTED; tab <= COMPLETED; tab++) {
            // Only the New tab shows the new-delivery button.
            assertEquals(tab == NEW ? View.VISIBLE : View.GONE,
                    page(main, tab).findViewById(R.id.btnNewDelivery).getVisibility());
        }
    }

    @Test
    public void rowsFollowTheDatabaseAndAnEmptyTabShowsThePlaceholder() {
        MainActivity main = signInAndOpenMain().get();
        assertEquals(View.GONE, page(main, ACCEPTED).findViewById(R.id.layoutNoMaintenance).getVisibility());
        list(main, NEW); // both lists laid out: the update rebinds their rows' holders
        list(main, COMPLETED);
        String mine = "drivers_deliveries/driverUid1/-Nx0AaAaAaAaAaAaAa0";
        Map<String, Object> update = new HashMap<>();
        // Completing the accepted delivery moves it to the Completed tab, where it shows no miles.
        update.put(mine + "4/status", "Completed");
        // A copy of delivery 1 under key 8 adds a duplicate row, expected at the top of New.
        update.put(mine + "8", valueAt(mine + "1"));
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        idle();
        assertEquals(Arrays.asList("Liam Brown", "Mia Garcia 12.5 miles", "Ethan Wong 7.3 miles"),
                rows(main, COMPLETED));
        assertEquals(Arrays.asList("Emma Lee Reject Accept", "Olivia Chen Pending approval Reject",
                "Noah Patel Reject Accept", "Emma Lee Reject Accept"), rows(main, NEW));
        assertEquals(0, rows(main, ACCEPTED).size());
        // An emptied tab shows this placeholder in place of the list.
        assertEquals(View.VISIBLE, page(main, ACCEPTED).findViewById(R.id.layoutNoMaintenance).getVisibility());
    }

    @Test
    public void statusKeyExtraOpensItsTab() {
        MainActivity main = signInAndOpenMain().get();
        for (String key : new String[] {"New", "COMPLETED"}) {
            // Copies the signed-in intent and adds the status key; the test expects both "New" and
            // the upper-case "COMPLETED" to pick their tab.
            Intent intent = new Intent(main.getIntent()).putExtra(DeliveriesFragment.STATUS_KEY, key);
            ViewPager pager = Robolectric.buildActivity(MainActivity.class, intent).setup().get()
                    .findViewById(R.id.viewPager);
            // The key is passed as the assertion message, so a failure names the key.
            assertEquals(key, key.equals("New") ? NEW : COMPLETED, pager.getCurrentItem());
        }
    }

    /** The view of a tab's list fragment, once the pager shows that tab. */
    static View page(MainActivity main, int tab) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(tab, false);
        // Idling lets the pager's fragment transactions run before the lookup.
        idle();
        Fragment deliveries = main.getSupportFragmentManager().findFragmentByTag("DeliveriesFragment");
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
        // position.
        return deliveries.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView();
    }

    /** A tab's list after a layout pass: its children are the rows, in list order. */
    static RecyclerView list(MainActivity main, int tab) {
        return layOut(page(main, tab).findViewById(R.id.deliveriesList));
    }

    /** Each row as its receiver followed by its shown status, buttons and miles. */
    static List<String> rows(MainActivity main, int tab) {
        RecyclerView list = list(main, tab);
        List<String> rows = new ArrayList<>();
        // Only rows laid out inside the 2000 px square are children; rows beyond it are missing
        // from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.txtReceiverName)).getText()
                    + shown(list.getChildAt(i)));
        }
        return rows;
    }

    private static String shown(View view) {
        // A hidden view contributes nothing, and neither does its subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof ViewGroup) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shown(((ViewGroup) view).getChildAt(i)));
            }
            return out.toString();
        }
        // Only buttons, the miles text and the status text are listed; rows() adds the receiver
        // name itself.
        boolean listed = view instanceof Button || view.getId() == R.id.txtMilesPassed
                || view.getId() == R.id.txtStatus;
        // Empty text is skipped so that no stray space appears; status "Accepted" with buttons
        // "Decline" and "Start delivery" yields " Accepted Decline Start delivery".
        return listed && ((TextView) view).length() > 0 ? " " + ((TextView) view).getText() : "";
    }

    /** Taps a shown button of the receiver's row. */
    static void tap(MainActivity main, int tab, String receiver, int buttonId) {
        List<String> rows = rows(main, tab);
        int index = 0;
        // Matching the receiver plus a space stops one name from matching a longer one that begins
        // with it. The first match wins, and with no match rows.get throws.
        while (!rows.get(index).startsWith(receiver + " ")) {
            index++;
        }
        // A row's index in rows() equals its child index in the freshly laid-out list.
        View button = list(main, tab).getChildAt(index).findViewById(buttonId);
        // A hidden button fails the test instead of being clicked.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
    }
}
