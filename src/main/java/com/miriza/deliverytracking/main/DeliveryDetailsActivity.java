/*
 * Builds the delivery from JSON in its intent and shows it at once. It then registers two
 * listeners that redraw from the database, one on the delivery node from FirebaseManager and one
 * on its comments query. The comment list is rebuilt from scratch on each comments snapshot, and
 * only its size is shown. Tapping either comments view opens CommentsActivity with the current
 * delivery as JSON, the current comment list and a mode chosen by which view was tapped. Both
 * listeners are removed in onDestroy, matching their registration in onCreate.
 */
package com.miriza.deliverytracking.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.db.Delivery;
import com.miriza.deliverytracking.db.DeliveryComments;
import com.miriza.deliverytracking.model.Model;
import com.miriza.deliverytracking.model.managers.FirebaseManager;

import java.util.ArrayList;

/**
 * Shows one delivery, passed as JSON in "delivery_extra", and keeps it up to date from the
 * driver's copy in the database. Its comments are read too, and handed on to CommentsActivity.
 */
public class DeliveryDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvReceiver, tvParcelName, tvDescription, tvStatus, tvTakeFrom, tvDestination,
            tvComments;
    /**
     * Replaced as a whole on each delivery snapshot; onClick serialises whichever object is
     * current at tap time.
     */
    private Delivery delivery;
    /**
     * The same list object throughout: it is cleared and refilled, and its contents at tap time go
     * into the intent.
     */
    private ArrayList<DeliveryComments> comments = new ArrayList<>();
    private DatabaseReference deliveryRef;
    private Query notesQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvReceiver = (TextView) findViewById(R.id.tvReceiver);
        tvParcelName = (TextView) findViewById(R.id.tvParcelName);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvTakeFrom = (TextView) findViewById(R.id.tvTakeFrom);
        tvDestination = (TextView) findViewById(R.id.tvDestination);
        tvComments = (TextView) findViewById(R.id.tvComments);
        tvComments.setOnClickListener(this);
        findViewById(R.id.tvAddComment).setOnClickListener(this);

        // Same key CommentsActivity uses, so a delivery passes between the two screens in the same
        // JSON form.
        delivery = new Gson().fromJson(getIntent().getStringExtra(CommentsActivity.DELIVERY_EXTRA), Delivery.class);
        // The intent's copy is shown before any database answer arrives.
        showDelivery();

        FirebaseManager firebaseManager = Model.instance().getFirebaseManager();
        deliveryRef = firebaseManager.getDeliveryReference(delivery.getUuid());
        // A value listener is called with the current data once registered, and again on every
        // change.
        deliveryRef.addValueEventListener(deliveryListener);
        notesQuery = firebaseManager.getDeliveryNotes(delivery.getUuid());
        notesQuery.addValueEventListener(notesListener);
    }

    private void showDelivery() {
        tvReceiver.setText(delivery.getReceiver_name());
        tvParcelName.setText(delivery.getParcel_name());
        tvDescription.setText(delivery.getDescription());
        tvStatus.setText(delivery.getStatus());
        tvTakeFrom.setText(delivery.getTake_from().getAddress());
        tvDestination.setText(delivery.getDestination().getAddress());
    }

    private ValueEventListener deliveryListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Nothing is there once the delivery left the driver's list; the last copy stays shown.
            if (dataSnapshot.getValue() != null) {
                delivery = dataSnapshot.getValue(Delivery.class);
                // Set from the node's key after getValue, so the uuid matches the watched path and
                // the JSON handed on to CommentsActivity.
                delivery.setUuid(dataSnapshot.getKey());
                showDelivery();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    private ValueEventListener notesListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Cleared first, as each snapshot holds the full set: with 3 comments and one added,
            // the list becomes 4, not 7.
            comments.clear();
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                comments.add(snapshot.getValue(DeliveryComments.class));
            }
            // Only the count is shown here; the comment texts are read on CommentsActivity.
            tvComments.setText(getString(R.string.comments_count, comments.size()));
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, CommentsActivity.class);
        intent.putExtra(CommentsActivity.DELIVERY_EXTRA, new Gson().toJson(delivery));
        intent.putParcelableArrayListExtra(CommentsActivity.COMMENTS_EXTRA, comments);
        // Tapping tvAddComment opens add mode; any other view, here tvComments, opens message
        // mode.
        intent.putExtra(CommentsActivity.COMMENTS_TYPE, view.getId() == R.id.tvAddComment
                ? CommentsActivity.TYPE_ADD_COMMENT : CommentsActivity.TYPE_MESSAGE);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without removal the listeners would keep firing and writing to this destroyed activity's
        // views.
        deliveryRef.removeEventListener(deliveryListener);
        notesQuery.removeEventListener(notesListener);
    }
}
