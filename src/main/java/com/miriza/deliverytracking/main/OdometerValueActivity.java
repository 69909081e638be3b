/*
 * Lets the driver enter the car's current odometer reading to finish a delivery that arrives as
 * JSON. onCreate decodes the delivery and wires the buttons. A confirm click runs onConfirm, which
 * checks the reading against the driver's stored value. If it passes, onConfirm saves the reading
 * locally, pushes the GPS mileage and completion fields to Firebase, clears local delivery state,
 * stops LocationService and returns DELIVERY_COMPLETED_RESULT. Cancel and the toolbar up arrow
 * just finish, so the caller gets the default canceled result.
 */
package com.miriza.deliverytracking.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.db.Delivery;
import com.miriza.deliverytracking.db.Driver;
import com.miriza.deliverytracking.model.Model;
import com.miriza.deliverytracking.model.managers.FirebaseManager;
import com.miriza.deliverytracking.model.managers.SharedPreferenceManager;
import com.miriza.deliverytracking.service.LocationService;

import java.util.Map;

public class OdometerValueActivity extends BaseActivity implements View.OnClickListener {
    public static final int ACTION_START_DELIVERY = 17;
    public static final int ACTION_COMPLETE_DELIVERY = 34;
    /**
     * Result code reported to the starting activity, set only after a reading is accepted and all
     * updates have been issued.
     */
    public static final int DELIVERY_COMPLETED_RESULT = 85;
    public static final String IS_OPEN_FROM_DETAILS_EXTRA = "is_open_from_details_extra";

    public static final String CONFIRM_ACTION_EXTRA = "confirm_action_extra";


    private DatabaseReference firebaseRef;
    private SharedPreferenceManager sharedPreferenceManager;
    private FirebaseManager firebaseManager;

    private EditText inputOdometer;

    /**
     * The delivery being completed, decoded from the delivery_extra JSON; onConfirm needs it for
     * the mileage, the active-delivery key and the completion update.
     */
    private Delivery currentDelivery;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_odometr_value);
        firebaseRef = FirebaseDatabase.getInstance().getReference();
        sharedPreferenceManager = Model.instance().getSharedPreferenceManager();
        firebaseManager = Model.instance().getFirebaseManager();

        // The extra must be present: Gson returns null for a null string, and onConfirm
        // dereferences currentDelivery.
        String deliveryJson = getIntent().getStringExtra("delivery_extra");
        Gson gson = new Gson();
        currentDelivery = gson.fromJson(deliveryJson, Delivery.class);

        initToolbar();
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the call to super still runs afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {
        TextView title = (TextView)findViewById(R.id.title);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            title.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        }

        inputOdometer = (EditText)findViewById(R.id.input_odometer);

        View btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        View btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnConfirm:

                try {
                    onConfirm();
                }catch (NumberFormatException e){
                    inputOdometer.setError(getString(R.string.the_value_is_too_big));
                }

                break;
        }
    }

    /**
     * There are three outcomes: empty input sets an error, a reading below the stored odometer
     * sets another error, and anything else completes the delivery. Only the last path changes
     * state or finishes the activity.
     */
    private void onConfirm() throws NumberFormatException {
        if (TextUtils.isEmpty(inputOdometer.getText())){
            inputOdometer.setError(getString(R.string.odometer_value_should_not_be_empty));
        } else {
            Driver driver = sharedPreferenceManager.getDriver();
            Driver.Car car = driver.getCar();
            // The reading is parsed as an int, then widened for the comparison with the stored
            // long. Equal readings pass: stored 1200 and entered 1200 completes with zero
            // distance.
            int newOdometrValue = Integer.parseInt(inputOdometer.getText().toString());
            long oldOdometrValue = car.getOdometr();

            if (newOdometrValue < oldOdometrValue){
                inputOdometer.setError(getString(R.string.current_value_is_less_than_last_registered));
            } else {
                // The stored driver is updated first, so the next confirm compares against this
                // reading.
                car.setOdometr(newOdometrValue);
                sharedPreferenceManager.saveDriver(driver);

                Intent serviceIntent = new Intent(this, LocationService.class);
                // The accumulated GPS mileage is added to both the total and this delivery before
                // being reset to zero, so a later completion does not add it again.
                double mileage = sharedPreferenceManager.getGpsMileage();
                firebaseManager.addMileage(mileage);
                firebaseManager.addDeliveryMileage(mileage, currentDelivery);
                sharedPreferenceManager.setGpsMileage(0);
                sharedPreferenceManager.clearActiveDelivery(currentDelivery.getUuid());
                Map<String, Object> updateParams = firebaseManager
                        .getDeliveryCompletedUpdateParams(currentDelivery, newOdometrValue);
                firebaseRef.updateChildren(updateParams);
                // updateChildren is asynchronous, so the service stops and the activity finishes
                // without waiting for Firebase to confirm the write.
                stopService(serviceIntent);
                setResult(DELIVERY_COMPLETED_RESULT);
                finish();
            }
        }
    }

    private void proceedToDetails(){
        boolean isOpenFromDetails = getIntent().getBooleanExtra(IS_OPEN_FROM_DETAILS_EXTRA, false);
        if(isOpenFromDetails){
            finish();
        } else {
            Intent intent = new Intent(this, DeliveryDetailsActivity.class);
            Gson gson = new Gson();
            String deliveryJson = gson.toJson(currentDelivery);
            intent.putExtra("delivery_extra", deliveryJson);
            startActivity(intent);
        }

    }

}
