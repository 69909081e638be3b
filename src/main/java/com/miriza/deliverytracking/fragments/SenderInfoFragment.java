/*
 * Collects the sender's name and pickup location for the delivery held by the host activity. The
 * Next button is enabled only while both fields hold text. Tapping the pickup field opens a
 * location search screen, and its result writes coordinates into the delivery's take-from object
 * and fills in the field. On Next the host is told to advance and the typed name and address are
 * written into the delivery. Cancel is forwarded to the host.
 */
package com.miriza.deliverytracking.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.db.Delivery;
import com.miriza.deliverytracking.main.LocationSearchActivity;

public class SenderInfoFragment extends NewDeliveryFragment implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Checked in onActivityResult; the receiver step uses 2.
     */
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    private EditText etName;
    private EditText etTakeFrom;
    private TextView tvCancel;
    private TextView tvNext;
    /**
     * Take-from object obtained from the delivery in onViewCreated; the search result writes its
     * coordinates.
     */
    private Delivery.Destination takeFrom;


    public static SenderInfoFragment newInstance() {
        Bundle args = new Bundle();
        SenderInfoFragment fragment = new SenderInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sender_info, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setClickListeners();
        setOnTextChangeListeners();
        // Reads only the two fields, not takeFrom, so it can run before the assignment below.
        manageBtnNextState();
        // Needs a NewDeliveryActivity host, since activity is null otherwise.
        takeFrom = activity.getNewDelivery().getTake_from();
    }

    private void initViews(View view) {
        etName = (EditText) view.findViewById(R.id.etName);
        etTakeFrom = (EditText) view.findViewById(R.id.etTakeFrom);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvNext = (TextView) view.findViewById(R.id.tvNext);
    }

    private void setClickListeners() {
        tvNext.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        etTakeFrom.setOnClickListener(this);
    }

    private void setOnTextChangeListeners() {
        etName.addTextChangedListener(textWatcher);
        etTakeFrom.addTextChangedListener(textWatcher);

    }

    /**
     * Both fields non-empty enables Next, for example any name plus a pickup chosen from the
     * search; clearing either field disables it again.
     */
    private void manageBtnNextState() {
        String name = etName.getText().toString();
        String takeFrom = etTakeFrom.getText().toString();

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(takeFrom)) {
            enableBtnNext();
        } else {
            disableBtnNext();
        }
    }

    private void disableBtnNext() {
        tvNext.setEnabled(false);
        tvNext.setTextColor(ContextCompat.getColor(activity, R.color.colorTextFooter));
    }

    private void enableBtnNext() {
        tvNext.setEnabled(true);
        tvNext.setTextColor(ContextCompat.getColor(activity, R.color.orange_button_selector));
    }

    /**
     * Required by the implemented interface; a failed connection is ignored here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                activity.closeFlow();
                break;
            case R.id.tvNext:
                // The host is told to advance first, and the delivery is updated with the input in
                // the same click.
                activity.onNext();
                applyInputToDelivery();
                break;
            case R.id.etTakeFrom:
                startPlacePickerActivity();
                break;
        }
    }

    @Override
    protected void applyInputToDelivery() {
        String senderName = etName.getText().toString();
        String takeFrom = etTakeFrom.getText().toString();
        Delivery newDelivery = getNewDelivery();
        newDelivery.setSender_name(senderName);
        // The address goes to the take-from object read from the delivery at this moment, not
        // through the takeFrom field.
        newDelivery.getTake_from().setAddress(takeFrom);

    }

    private void startPlacePickerActivity() {

        // The current text is passed as a starting point for the search when it is not empty.
        String takeFromInput = etTakeFrom.getText().toString();

        Intent intent = new Intent(getActivity(), LocationSearchActivity.class);

        if (!TextUtils.isEmpty(takeFromInput)) {
            intent.putExtra("location input", takeFromInput);
        }
        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            // Only a successful search changes the field and coordinates.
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
        takeFrom.setLat(latitude);
        takeFrom.setLng(longitude);
        // Setting the text triggers the watcher, so Next may become enabled here.
        etTakeFrom.setText(locationName);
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
            // Re-checks the Next state after each edit of either field.
            manageBtnNextState();
        }
    };

}
