/*
 * Collects the receiver's name and destination for the delivery held by the host activity. The
 * Done button is enabled only while both fields hold text. Tapping the destination field opens a
 * location search screen, and its result writes coordinates into the destination object and fills
 * in the field. On Done the typed values are written to the delivery, which is then serialized to
 * JSON with Gson and passed to the summary screen. Cancel and Back are forwarded to the host.
 */
package com.miriza.deliverytracking.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.db.Delivery;
import com.miriza.deliverytracking.main.LocationSearchActivity;
import com.miriza.deliverytracking.main.SummaryActivity;

public class ReceiverInfoFragment extends NewDeliveryFragment implements View.OnClickListener {


    /**
     * Checked in onActivityResult; the sender step uses 1.
     */
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 2;
    /**
     * Intent extra key under which the delivery JSON is sent to SummaryActivity.
     */
    public static final String PREF_NEW_DELIVERY = "Pref_new_delivery";

    private EditText etName;
    private EditText etDestination;
    private TextView tvCancel;
    private TextView tvBack;
    /**
     * Destination object obtained from the delivery in onViewCreated; the search result sets its
     * coordinates and applyInputToDelivery sets its address.
     */
    private Delivery.Destination destination;
    private TextView tvDone;


    public static ReceiverInfoFragment newInstance() {
        Bundle args = new Bundle();
        ReceiverInfoFragment fragment = new ReceiverInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receiver_info, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setClickListeners();
        // Needs the host to be a NewDeliveryActivity, as activity is null otherwise.
        destination = activity.getNewDelivery().getDestination();
        setOnTextChangeListeners();
        // Sets the initial Done state; on a fresh view with both fields empty it starts disabled.
        manageBtnNextState();
    }

    private void initViews(View view) {
        etName = (EditText) view.findViewById(R.id.etName);
        etDestination = (EditText) view.findViewById(R.id.etDestination);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvBack = (TextView) view.findViewById(R.id.tvBack);
        tvDone = (TextView) view.findViewById(R.id.tvDone);
    }

    private void setClickListeners() {
        tvCancel.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvDone.setOnClickListener(this);
        etDestination.setOnClickListener(this);
    }

    private void setOnTextChangeListeners() {
        etName.addTextChangedListener(textWatcher);
        etDestination.addTextChangedListener(textWatcher);

    }

    /**
     * For example, a typed name with an empty destination disables Done, and filling the
     * destination by typing or from the search enables it through the text watcher; the local
     * takeFrom holds the destination text.
     */
    private void manageBtnNextState() {
        String name = etName.getText().toString();
        String takeFrom = etDestination.getText().toString();

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(takeFrom)) {
            enableBtnNext();
        } else {
            disableBtnNext();
        }
    }

    private void disableBtnNext() {
        tvDone.setEnabled(false);
        // The colour resolves against the host activity, so this needs the fragment to be
        // attached.
        tvDone.setTextColor(ContextCompat.getColor(activity, R.color.colorTextFooter));
    }

    private void enableBtnNext() {
        tvDone.setEnabled(true);
        tvDone.setTextColor(ContextCompat.getColor(activity, R.color.orange_button_selector));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                activity.closeFlow();
                break;
            case R.id.tvBack:
                activity.onBack();
                break;
            // Tapping the destination field opens the search screen.
            case R.id.etDestination:
                startPlacePickerActivity();
                break;

            case R.id.tvDone:
                onDonePressed();
                break;
        }
    }

    private void onDonePressed() {
        // The input must be written into the delivery before it is serialized for the summary
        // screen, or the summary would lack the receiver name and address.
        applyInputToDelivery();
        openSummaryActivity();
    }

    private void startPlacePickerActivity() {
        String destinationInput = etDestination.getText().toString();
        Intent intent = new Intent(getActivity(), LocationSearchActivity.class);
        if (!TextUtils.isEmpty(destinationInput)) {
            // Passes the existing text so the search can start from it; left out when the field is
            // empty.
            intent.putExtra("location input", destinationInput);
        }
        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
    }

    private void openSummaryActivity() {
        String deliveryJson = getDeliveryJsonString();
        Intent intent = new Intent(getActivity(), SummaryActivity.class);
        intent.putExtra(PREF_NEW_DELIVERY, deliveryJson);
        startActivity(intent);
    }

    /**
     * Serializes the whole delivery from the host, including the destination coordinates set by
     * applyDataFromIntent.
     */
    private String getDeliveryJsonString() {
        Gson gson = new Gson();
        return gson.toJson(getNewDelivery());
    }

    @Override
    protected void applyInputToDelivery() {
        String receiverName = etName.getText().toString();
        String addressDestination = etDestination.getText().toString();
        Delivery newDelivery = getNewDelivery();
        newDelivery.setReceiver_name(receiverName);
        // The address goes on the destination object while the name goes on the delivery itself.
        destination.setAddress(addressDestination);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            // A cancelled search leaves both the field and the coordinates unchanged.
            if (resultCode == Activity.RESULT_OK) {
                applyDataFromIntent(data);
            }
        }
    }

    private void applyDataFromIntent(Intent data) {
        String locationName = data.getStringExtra("location name");
        // A missing coordinate extra defaults to 0.
        double latitude = data.getDoubleExtra("latitude_key", 0);
        double longitude = data.getDoubleExtra("longitude key", 0);
        destination.setLat(latitude);
        destination.setLng(longitude);
        // Setting the text fires the text watcher, which re-checks the Done state.
        etDestination.setText(locationName);
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every edit of either field.
            manageBtnNextState();
        }
    };
}
