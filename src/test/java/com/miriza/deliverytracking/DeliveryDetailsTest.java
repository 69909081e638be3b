/*
 * Tests the delivery details screen opened from a row's info area and the comments screen opened
 * from it. Each screen is rebuilt by Robolectric from the intent the app started. next() turns the
 * latest started intent into a set-up activity of the expected class, so each click must start
 * exactly the activity the test waits for. Tests change the backend directly, idle the main
 * looper, and check that the on-screen text follows the live data. The text helpers read a
 * TextView by id from a view or from an activity's window.
 */
package com.miriza.deliverytracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.miriza.deliverytracking.main.CommentsActivity;
import com.miriza.deliverytracking.main.DeliveryDetailsActivity;
import com.miriza.deliverytracking.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * J9: a row's info opens the delivery's details, kept live; J10: its comments screen. The static
 * helpers here serve MaintenanceTest and LocationServiceTest too.
 */
public class DeliveryDetailsTest extends AppTestCase {

    /**
     * Key of the seeded delivery shown in the Accepted tab; its comments live under "comments/"
     * plus this key.
     */
    static final String ACCEPTED = "-Nx0AaAaAaAaAaAaAa04";

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the next started-activity record, so a second call needs a second start.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume, and idle then delivers the database callbacks the
        // screen registered.
        T next = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return next;
    }

    /** Signs in and opens the seeded Accepted delivery from its row. */
    static DeliveryDetailsActivity openDetails() {
        MainActivity main = signInAndOpenMain().get();
        // Tapping the row's info area, not a button, is what opens the details.
        DeliveryListTest.tap(main, DeliveryListTest.ACCEPTED, "Liam Brown", R.id.deliveryInfoLayout);
        return next(main, DeliveryDetailsActivity.class);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searching from the decor view finds any view in the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void rowInfoOpensTheDeliveryKeptLiveWithItsCommentCount() {
        DeliveryDetailsActivity details = openDetails();
        assertEquals("Liam Brown", text(details, R.id.tvReceiver));
        assertEquals("Gift basket", text(details, R.id.tvParcelName));
        assertEquals("Leave at the front desk", text(details, R.id.tvDescription));
        assertEquals("Accepted", text(details, R.id.tvStatus));
        assertTrue(text(details, R.id.tvTakeFrom).startsWith("Pier 39, The Embarcadero"));
        assertTrue(text(details, R.id.tvDestination).startsWith("City Hall, 1 Dr Carlton"));
        // The seed holds three comments for this delivery.
        assertEquals("Comments (3)", text(details, R.id.tvComments));

        // Only the driver's copy is edited here, so the details screen must be following that
        // copy.
        DatabaseReference copy = FirebaseDatabase.getInstance().getReference()
                .child("drivers_deliveries/driverUid1/" + ACCEPTED);
        copy.child("status").setValue("In transit");
        copy.child("receiver_name").setValue("Mia Stone");
        idle();
        assertEquals("In transit", text(details, R.id.tvStatus));
        assertEquals("Mia Stone", text(details, R.id.tvReceiver));
        // Gone from the driver's list: the last copy stays shown.
        copy.setValue(null);
        idle();
        assertEquals("Mia Stone", text(details, R.id.tvReceiver));
    }

    private static View commentRow(CommentsActivity comments, int position) {
        // Rows exist only after a layout pass; findViewHolderForAdapterPosition gives null for an
        // unbound position.
        return layOut(comments.findViewById(R.id.recyclerViewComments))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    private static int sendIcon(CommentsActivity comments) {
        // Reports which drawable resource the send icon was last created from.
        return shadowOf(((ImageView) comments.findViewById(R.id.imageViewSend)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void listsTheAdminsCommentsApartFromTheDriversUntilNoneAreLeft() {
        DeliveryDetailsActivity details = openDetails();
        details.findViewById(R.id.tvComments).performClick();
        CommentsActivity comments = next(details, CommentsActivity.class);
        // Seed order is admin, driver, admin; the driver's own comment is labelled "You".
        String[] labels = {"Admin", "You", "Admin"};
        int[] sides = {Gravity.START, Gravity.END, Gravity.START};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], text(commentRow(comments, i), R.id.txtCommentType));
            for (int id : new int[] {R.id.txtCommentType, R.id.txtCommentMessage}) {
                int gravity = ((TextView) commentRow(comments, i).findViewById(id)).getGravity();
                // The mask drops the vertical bits, so START or END is compared alone even when
                // TOP is also set.
                assertEquals(sides[i], gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
            }
        }
        // Deleting the whole comments node must swap the list for the empty placeholder.
        FirebaseDatabase.getInstance().getReference().child("comments/" + ACCEPTED).setValue(null);
        idle();
        assertEquals(View.VISIBLE, comments.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, comments.findViewById(R.id.recyclerViewComments).getVisibility());
    }

    @Test
    public void sendsTheTypedTextAsTheDriversCommentAndNothingWhenEmpty() {
        DeliveryDetailsActivity details = openDetails();
        details.findViewById(R.id.tvAddComment).performClick();
        CommentsActivity comments = next(details, CommentsActivity.class);
        EditText field = (EditText) comments.findViewById(R.id.editTextComments);
        View send = comments.findViewById(R.id.viewSendComment);
        // Sending with an empty field must write nothing, so the count stays at 3.
        send.performClick();
        idle();
        assertEquals(3, ((Map<?, ?>) valueAt("comments/" + ACCEPTED)).size());

        field.setText("Running late");
        // Typing alone turns the send icon orange; after sending it is gray again and the field is
        // cleared.
        assertEquals(R.drawable.ic_send_orange_24px, sendIcon(comments));
        send.performClick();
        idle();
        assertEquals("", field.getText().toString());
        assertEquals(R.drawable.ic_send_gray_24px, sendIcon(comments));

        Map<?, ?> all = (Map<?, ?>) valueAt("comments/" + ACCEPTED);
        assertEquals(4, all.size());
        // Push keys sort by creation time, so the TreeMap's last entry is the comment just sent.
        Map<?, ?> sent = (Map<?, ?>) new TreeMap<Object, Object>(all).lastEntry().getValue();
        assertEquals("Running late", sent.get("comment"));
        assertEquals("driver", sent.get("type"));
        assertEquals("Alex Morgan", sent.get("first_name") + " " + sent.get("last_name"));
        // "driver_uui" is the key under which the driver's id is expected.
        assertEquals(DRIVER_UID, sent.get("driver_uui"));
        assertEquals("You", text(commentRow(comments, 3), R.id.txtCommentType));
        // The details screen's count follows the new comment too.
        assertEquals("Comments (4)", text(details, R.id.tvComments));
    }

    @Test
    public void keepsShowingNewCommentsAfterAStopUntilDestroyed() {
        DeliveryDetailsActivity details = openDetails();
        details.findViewById(R.id.tvComments).performClick();
        // A device marshals the extras, so the screen gets its own list of comments.
        Parcel parcel = Parcel.obtain();
        // Copies the started intent through a Parcel, as a device would.
        shadowOf(details).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent marshalled = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras need this class loader to unmarshal the app's own parcelable types.
        marshalled.setExtrasClassLoader(CommentsActivity.class.getClassLoader());
        ActivityController<CommentsActivity> screen =
                Robolectric.buildActivity(CommentsActivity.class, marshalled).setup();
        idle();
        // A full stop and restart cycle, after which the screen must still receive new comments.
        screen.pause().stop().restart().start().resume();
        CommentsActivity comments = screen.get();
        ((EditText) comments.findViewById(R.id.editTextComments)).setText("Parcel handed over");
        comments.findViewById(R.id.viewSendComment).performClick();
        DatabaseReference node = FirebaseDatabase.getInstance().getReference()
                .child("comments/" + ACCEPTED);
        // Three seeded comments, plus the sent one, plus this admin comment give 5.
        node.push().setValue(Collections.singletonMap("type", "admin"));
        idle();
        RecyclerView list = layOut(comments.findViewById(R.id.recyclerViewComments));
        assertEquals(5, list.getAdapter().getItemCount());

        // After destroy, the list stays at 5 while the still-open details screen counts 6.
        screen.pause().stop().destroy();
        node.push().setValue(Collections.singletonMap("type", "admin"));
        idle();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Comments (6)", text(details, R.id.tvComments));
    }
}
