/*
 * Shows and posts comments for one delivery, which arrives as JSON through the launching intent.
 * The intent also supplies an initial comment list and a mode string. That list becomes the
 * adapter's backing list, and a Firebase value listener on comments/<delivery uuid> later clears
 * and refills the same list on each snapshot. Sending builds a DeliveryComments from the signed-in
 * user's id and the driver saved in shared preferences, then hands it to FirebaseManager. The
 * delivery must be parsed before the toolbar and Firebase setup, because both read from it.
 */
package com.miriza.deliverytracking.main;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.db.Delivery;
import com.miriza.deliverytracking.db.DeliveryComments;
import com.miriza.deliverytracking.db.Driver;
import com.miriza.deliverytracking.main.adapter.RecyclerCommentsAdapter;
import com.miriza.deliverytracking.model.Model;
import com.miriza.deliverytracking.model.managers.FirebaseManager;
import com.miriza.deliverytracking.model.managers.SharedPreferenceManager;

import java.util.ArrayList;

public class CommentsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra keys. COMMENTS_TYPE carries TYPE_ADD_COMMENT, which focuses the input, or
     * TYPE_MESSAGE, which scrolls to the newest comment when the screen opens.
     */
    static final String COMMENTS_EXTRA = "comments_extra";
    static final String COMMENTS_TYPE = "comments_type";
    static final String DELIVERY_EXTRA = "delivery_extra";
    static final String TYPE_ADD_COMMENT = "type_add_comment";
    static final String TYPE_MESSAGE = "type_message";
    private RecyclerView recyclerViewComments;
    private RecyclerCommentsAdapter commentsAdapter;
    /**
     * Backing list shared by the adapter and the Firebase listener. initRecycler replaces this
     * initial empty list with the intent's list before the adapter is built, so the adapter and
     * the listener work on the same object.
     */
    private ArrayList<DeliveryComments> deliveryCommentsArrayList = new ArrayList<>();
    private EditText mEditTextComment;
    private View emptyView;
    private AppCompatImageView mImageViewSend;
    private FirebaseManager firebaseManager;
    private Delivery currentDelivery;
    private SharedPreferenceManager sharedPreferenceManager;
    private DatabaseReference mDatabaseReference;

    /**
     * Receives the whole comments node for the delivery each time it changes and rebuilds the list
     * from its children in snapshot order.
     */
    private ValueEventListener deliveryEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            deliveryCommentsArrayList.clear();
            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                deliveryCommentsArrayList.add(postSnapshot.getValue(DeliveryComments.class));
            }
            // The adapter and empty view are refreshed on every snapshot, so an emptied node shows
            // the empty view. Scrolling needs at least one comment.
            commentsAdapter.notifyDataSetChanged();
            checkIsEmptyAdapter();
            if (!deliveryCommentsArrayList.isEmpty()) {
                scrollDown();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Shows the database error text as a short toast and leaves the list and views as they
            // were.
            Toast.makeText(CommentsActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        String deliveryJson = getIntent().getStringExtra(DELIVERY_EXTRA);
        Gson gson = new Gson();
        // The delivery must be parsed here, before initToolbar and initFirebase, which read its
        // receiver name, parcel name, status and uuid.
        currentDelivery = gson.fromJson(deliveryJson, Delivery.class);
        sharedPreferenceManager = Model.instance().getSharedPreferenceManager();
        initViews();
        initToolbar();
        initRecycler();
        // Registered after initRecycler, so the adapter and backing list already exist when
        // snapshots are delivered.
        initFirebase();
    }

    private void initViews() {
        mEditTextComment = (EditText) findViewById(R.id.editTextComments);
        mEditTextComment.addTextChangedListener(new MyEditTextListener());
        View buttonSend = findViewById(R.id.viewSendComment);
        buttonSend.setOnClickListener(this);
        mImageViewSend = (AppCompatImageView) findViewById(R.id.imageViewSend);
        emptyView = findViewById(R.id.emptyView);
        // Only the add-comment mode gives the input focus when the screen opens.
        if (getIntent() != null && getIntent().getStringExtra(COMMENTS_TYPE).equals(TYPE_ADD_COMMENT)){
            mEditTextComment.requestFocus();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        View toolbarHeaderView = findViewById(R.id.toolbar_header_view);
        TextView txtHeaderTitle = (TextView) toolbarHeaderView.findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText(currentDelivery.getReceiver_name());
        TextView txtHeaderSubTitle = (TextView) toolbarHeaderView.findViewById(R.id.txtHeaderSubTitle);
        txtHeaderSubTitle.setText(currentDelivery.getParcel_name());
        TextView txtHeaderStatus = (TextView) toolbarHeaderView.findViewById(R.id.txtHeaderStatus);
        txtHeaderStatus.setText(currentDelivery.getStatus());

    }

    private void initRecycler() {
        recyclerViewComments = (RecyclerView) findViewById(R.id.recyclerViewComments);
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        recyclerViewComments.setLayoutManager(llManager);
        recyclerViewComments.setHasFixedSize(false);
        if (getIntent() != null){
            // The intent's parcelable list becomes the backing list, and the adapter is built on
            // it right after.
            deliveryCommentsArrayList = getIntent().getParcelableArrayListExtra(COMMENTS_EXTRA);
        }
        commentsAdapter = new RecyclerCommentsAdapter(this, deliveryCommentsArrayList);
        recyclerViewComments.setAdapter(commentsAdapter);
        commentsAdapter.notifyDataSetChanged();
        recyclerViewComments.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //if the content is displayed with the keyboard, then scroll down.
                //compare oldBottom and bottom is important, since you only need to scroll to bottom in this case.
                if (bottom < oldBottom) {
                    scrollDown();
                }
            }
        });
        // Message mode opens the screen scrolled to the last comment.
        if (getIntent() != null && getIntent().getStringExtra(COMMENTS_TYPE).equals(TYPE_MESSAGE)){
            scrollDown();
        }
        // Sets the first choice between the list and the empty view from the intent's list, before
        // any Firebase data arrives.
        checkIsEmptyAdapter();
    }
    private void initFirebase() {
        firebaseManager = Model.instance().getFirebaseManager();
        mDatabaseReference = FirebaseDatabase.getInstance().getReference();
        // The same comments/<uuid> path must be used in onDestroy to unregister this listener.
        mDatabaseReference.child("comments").child(currentDelivery.getUuid()).addValueEventListener(deliveryEventListener);
    }

    /**
     * Does nothing when the input is empty. Otherwise it posts one comment of type "driver" and
     * clears the input, which turns the send icon grey again through the text watcher.
     */
    private void addComment() {

        if (!mEditTextComment.getText().toString().isEmpty()) {
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            Driver driver = sharedPreferenceManager.getDriver();
            DeliveryComments comment = new DeliveryComments();
            assert currentUser != null;
            // The comment is keyed to the Firebase user id, while the displayed name comes from
            // the locally saved driver.
            comment.setDriver_uui(currentUser.getUid());
            comment.setFirst_name(driver.getFirst_name());
            comment.setLast_name(driver.getLast_name());
            // The car field is set only when the saved driver has a car; otherwise it keeps the
            // comment's default value.
            if (driver.getCar() != null){
                comment.setCar(driver.getCar().getCar());
            }
            comment.setComment(mEditTextComment.getText().toString());
            comment.setType("driver");
            // The timestamp is epoch milliseconds from the device clock.
            comment.setDate(System.currentTimeMillis());
            firebaseManager.addComments(currentDelivery, comment);
            mEditTextComment.getText().clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deliveryEventListener != null) {
            // The listener is registered on the delivery's comments node, so remove it there
            mDatabaseReference.child("comments").child(currentDelivery.getUuid()).removeEventListener(deliveryEventListener);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the send view is routed here; clicks from any other id fall through with no action.
        switch (view.getId()) {
            case R.id.viewSendComment:
                addComment();
                break;
        }
    }


    /**
     * Switches the send icon between orange and grey depending on whether the input holds any
     * characters; whitespace-only text also counts as non-empty.
     */
    private class MyEditTextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                stateSendButton(true);
            } else {
                stateSendButton(false);
            }
        }
    }

    /**
     * Exactly one of the recycler and the empty view is visible, chosen by whether the backing
     * list is empty.
     */
    private void checkIsEmptyAdapter() {
        if (deliveryCommentsArrayList.isEmpty()) {
            recyclerViewComments.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerViewComments.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls after a 100 ms delay so the list has laid out first. The emptiness check is repeated
     * inside because the list may have changed during the delay. For example, with 5 comments it
     * scrolls smoothly to position 4.
     */
    private void scrollDown() {
        recyclerViewComments.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!deliveryCommentsArrayList.isEmpty()){
                    recyclerViewComments.smoothScrollToPosition(deliveryCommentsArrayList.size()-1);
                }
            }
        }, 100);

    }

    /**
     * true picks the orange send icon and false the grey one. Only the drawable changes; the send
     * view stays clickable either way.
     */
    private void stateSendButton(boolean state){
        if (state){
            mImageViewSend.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_send_orange_24px));
        }else {
            mImageViewSend.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_send_gray_24px));
        }
    }
}
