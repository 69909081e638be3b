/*
 * Shows a new delivery, read from JSON, for review and, on send, writes it to Firebase before
 * returning to the main screen. onCreate binds the views, hooks the three text buttons and sets up
 * the toolbar. It then prepares the delivery by stamping status, date and the signed-in driver,
 * and copies its fields into the views. Sending first stores the delivery under the deliveries
 * reference to obtain a push key, then writes the same object under the delivery-driver reference
 * with that key. Cancel returns without saving, and back simply goes back.
 */
package com.miriza.deliverytracking.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.db.Delivery;
import com.miriza.deliverytracking.db.Driver;
import com.miriza.deliverytracking.main.adapter.SectionsPagerAdapter;
import com.miriza.deliverytracking.model.Model;
import com.miriza.deliverytracking.model.managers.SharedPreferenceManager;

public class SummaryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for MainActivity; its value is the title of
     * SectionsPagerAdapter.Status.NEW.
     */
    public static final String STATUS_KEY = "status key";
    private Toolbar toolbar;
    private TextView tvCancel, tvBack, tvSend;
    private TextView tvSender, tvSenderAddress, tvParcelName, tvDescription,
            tvReceiver, tvReceiverAddress;

    private Delivery delivery;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        initViews();
        setClickListeners();
        initToolbar();
        initDelivery();
        applyDataFromDelivery();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvParcelName = (TextView) findViewById(R.id.tvParcelName);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvSender = (TextView) findViewById(R.id.tvSender);
        tvSenderAddress = (TextView) findViewById(R.id.tvSenderAddress);
        tvReceiver = (TextView) findViewById(R.id.tvReceiver);
        tvReceiverAddress = (TextView) findViewById(R.id.tvReceiverAddress);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvSend = (TextView) findViewById(R.id.tvSend);
    }

    private void setClickListeners() {
        tvSend.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void initDelivery() {
        Gson gson = new Gson();
        // The caller must pass the JSON under Pref_new_delivery: Gson yields null for a missing
        // extra, and the next line dereferences it.
        String deliveryJson = getIntent().getStringExtra("Pref_new_delivery");
        delivery = gson.fromJson(deliveryJson, Delivery.class);
        // This string is one of the statuses DeliveryListAdapter switches on; there a card shows
        // only the reject button and the status text. The date is the current epoch time in
        // milliseconds.
        delivery.setStatus("Pending approval");
        delivery.setDate(System.currentTimeMillis());
        applyDriverInfoToDelivery();
    }

    private void applyDataFromDelivery() {
        tvParcelName.setText(delivery.getParcel_name());
        tvDescription.setText(delivery.getDescription());
        tvSender.setText(delivery.getSender_name());
        tvSenderAddress.setText(delivery.getTake_from().getAddress());
        tvReceiver.setText(delivery.getReceiver_name());
        tvReceiverAddress.setText(delivery.getDestination().getAddress());
    }

    private void applyDriverInfoToDelivery() {
        SharedPreferenceManager sharedPreferenceManager = Model.instance().getSharedPreferenceManager();
        Driver driver = sharedPreferenceManager.getDriver();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // The delivery's driver block is filled only when a driver is stored. The uid comes from
        // the Firebase user, not the stored driver, so a user must be signed in whenever a driver
        // exists.
        if (driver != null) {
            Delivery.Driver driverInfo = delivery.getDriver();
            driverInfo.setDriver_uuid(currentUser.getUid());
            driverInfo.setFirst_name(driver.getFirst_name());
            driverInfo.setLast_name(driver.getLast_name());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow acts like the system back key, returning to the previous screen.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                returnToTheMainScreen();
                break;
            // setValue is asynchronous, so navigation starts at once without waiting for the
            // writes to complete.
            case R.id.tvSend:
                saveDeliveryToDb();
                returnToTheMainScreen();
                break;
            case R.id.tvBack:
                onBackPressed();
                break;
        }
    }

    private void returnToTheMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity in the task, so this summary
        // and any screens opened on top of MainActivity are dropped.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(STATUS_KEY, SectionsPagerAdapter.Status.NEW.getTitle());
        startActivity(intent);
    }

    private void saveDeliveryToDb() {
        // Order matters: the first write assigns the uuid that the second reads. Swapped, the
        // second write would use whatever uuid the JSON carried.
        saveToDeliveryNode();
        saveToDeliveryDriverNode();
    }

    private void saveToDeliveryNode() {
        DatabaseReference deliveryRef = Model.instance().getFirebaseManager().getDeliveriesRef();
        // push() generates a new unique, time-ordered key locally without a network round trip. It
        // becomes the delivery's uuid before the object is written, so the stored record contains
        // its own key.
        String deliveryId = deliveryRef.push().getKey();
        delivery.setUuid(deliveryId);
        deliveryRef.child(deliveryId).setValue(delivery);
    }

    private void saveToDeliveryDriverNode() {
        DatabaseReference deliveryDriverRef = Model.instance().getFirebaseManager().getDeliveryDriverRef();
        String deliveryId = delivery.getUuid();
        // The same delivery object and key are used as in the deliveries node, so both copies
        // match at the time of writing.
        deliveryDriverRef.child(deliveryId).setValue(delivery);
    }

}
