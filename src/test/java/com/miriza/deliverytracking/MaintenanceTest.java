/*
 * Exercises the maintenance page opened from the drawer and the details screen opened from one of
 * its rows. The list must show the car's name or a no-car placeholder, follow live adds and edits
 * under the car's maintenance node, and pass the tapped record to the details screen. On the
 * details screen, Save writes the four editable fields back and finishes. Picking the Done status
 * instead locks the fields, stamps today's date and writes both at once. In these tests, row n in
 * seeded order is the record whose key ends in digit n+1.
 */
package com.miriza.deliverytracking;

import static com.miriza.deliverytracking.DeliveryDetailsTest.next;
import static com.miriza.deliverytracking.DeliveryDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.miriza.deliverytracking.db.Maintenance;
import com.miriza.deliverytracking.fragments.MaintenanceFragment;
import com.miriza.deliverytracking.main.MainActivity;
import com.miriza.deliverytracking.main.MaintenanceDetailsActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** J11: the car's maintenance list, from the drawer; J12: a record's details. */
public class MaintenanceTest extends AppTestCase {

    /**
     * Prefix of the seeded record keys. Appending a digit gives a full key; for example, suffix 2
     * is the record shown in row 1.
     */
    private static final String RECORD = "cars/business1/car1/maintenance/-Nx2MmMmMmMmMmMmMm0";
    /**
     * The four fields that Save writes back and that a done record disables, in the same order as
     * the keys in the save test.
     */
    private static final int[] FIELDS = {R.id.etRepairCenter, R.id.etReference, R.id.etMiles, R.id.etNotes};

    private static View openMaintenance(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.navDrawer);
        // Builds a real row view for position 2, so the click carries a view, a position and an id
        // just as a tap would.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, drawer.getItemIdAtPosition(2));
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(MaintenanceFragment.TAG).getView();
    }

    private static View row(View maintenance, int position) {
        // View holders exist only after the RecyclerView has been laid out, so the list is laid
        // out before a row is looked up.
        return layOut(maintenance.findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    private static MaintenanceDetailsActivity open(MainActivity main, View maintenance, int position) {
        row(maintenance, position).performClick();
        return next(main, MaintenanceDetailsActivity.class);
    }

    private static void assertLocked(MaintenanceDetailsActivity details, boolean locked) {
        for (int id : FIELDS) {
            // Each field must be enabled exactly when the record is not locked.
            assertEquals(!locked, details.findViewById(id).isEnabled());
        }
        // The save bar must be gone on a locked record and visible otherwise.
        assertEquals(locked ? View.GONE : View.VISIBLE,
                details.findViewById(R.id.saveChangesContainer).getVisibility());
    }

    @Test
    public void drawerListsTheCarsRecordsLiveAndOpensOne() {
        MainActivity main = signInAndOpenMain().get();
        View maintenance = openMaintenance(main);
        assertEquals("Ford Transit", text(maintenance, R.id.tvStatus));
        assertEquals("Oil change", text(row(maintenance, 0), R.id.tvType));

        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        Maintenance added = new Maintenance();
        added.setType("Battery check");
        // The new record under suffix 4 must appear as row 3, and record 2's new status must show
        // in row 1 without reopening the page.
        root.child(RECORD + "4").setValue(added);
        root.child(RECORD + "2/status").setValue("Parts ordered");
        idle();
        assertEquals("Battery check", text(row(maintenance, 3), R.id.tvType));
        assertEquals("Parts ordered", text(row(maintenance, 1), R.id.tvStatus));

        // The details screen gets the record as a parcelable extra, and that record carries the
        // live status rather than the seeded one.
        Maintenance opened = open(main, maintenance, 1).getIntent().getParcelableExtra("Maintenance key");
        assertEquals("-Nx2MmMmMmMmMmMmMm02", opened.getuId());
        assertEquals("Parts ordered", opened.getStatus());
    }

    @Test
    public void driverWithoutCarSeesNoCarsAssignedAndThePlaceholder() {
        MainActivity main = signInAndOpenMain().get();
        // The car is cleared before the page opens, so the page must show the no-car text and
        // placeholder and hide the list.
        FirebaseDatabase.getInstance().getReference().child("drivers/business1/driverUid1/car").setValue(null);
        idle();
        View maintenance = openMaintenance(main);
        assertEquals("No cars assigned", text(maintenance, R.id.tvStatus));
        assertEquals(View.VISIBLE, maintenance.findViewById(R.id.layoutNoMaintenance).getVisibility());
        assertEquals(View.GONE, maintenance.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void saveWritesTheEditedFieldsBackAndFinishes() {
        MainActivity main = signInAndOpenMain().get();
        MaintenanceDetailsActivity details = open(main, openMaintenance(main), 1);
        assertEquals("Brake inspection", text(details, R.id.tvType));
        String[] shown = {"Bayview Brake Center", "REF-1002", "12000", "Front pads worn."};
        String[] keys = {"repair_center", "reference", "miles", "notes"};
        // Each field first shows its seeded value and is then set to "new " plus its database key,
        // so each written value can be matched to its key.
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(shown[i], text(details, FIELDS[i]));
            ((EditText) details.findViewById(FIELDS[i])).setText("new " + keys[i]);
        }
        assertLocked(details, false);
        details.findViewById(R.id.tvSaveChanges).performClick();
        idle();
        Map<?, ?> saved = (Map<?, ?>) valueAt(RECORD + "2");
        for (String key : keys) {
            assertEquals("new " + key, saved.get(key));
        }
        // Status was not edited here, so it must keep its stored value.
        assertEquals("In progress", saved.get("status"));
        assertTrue(details.isFinishing());
    }

    @Test
    public void choosingDoneLocksStampsAndWritesAtOnceAndDoneOpensLocked() {
        MainActivity main = signInAndOpenMain().get();
        View maintenance = openMaintenance(main);
        MaintenanceDetailsActivity details = open(main, maintenance, 2);
        ((Spinner) details.findViewById(R.id.spinnerStatuses)).setSelection(2);
        idle();
        assertLocked(details, true);
        // Today's date in the pattern the screen writes: two-digit day, short month name and
        // four-digit year.
        String today = new SimpleDateFormat("dd MMM yyyy").format(new Date());
        assertEquals(today, text(details, R.id.etCompletionDate));
        assertEquals("Done", valueAt(RECORD + "3/status"));
        assertEquals(today, valueAt(RECORD + "3/completion_date"));
        // Reopening the same row must show it locked, because its stored status is now Done.
        assertLocked(open(main, maintenance, 2), true);
        // A record done on an earlier day keeps its completion date.
        assertEquals("05 Nov 2026", text(open(main, maintenance, 0), R.id.etCompletionDate));
        // The stored date is also unchanged, so opening a done record must not overwrite its date.
        assertEquals("05 Nov 2026", valueAt(RECORD + "1/completion_date"));
    }
}
