/*
 * One step of the new-delivery flow: it collects a parcel name and description and writes them
 * into the delivery shared by the flow's steps, obtained from getNewDelivery in the base class. A
 * text watcher on both fields re-checks them after each edit and toggles Next. Next first copies
 * the input into the delivery and only then asks the activity to move on, so the following step
 * sees the values. Back and Cancel go to the activity without copying anything.
 */
package com.miriza.deliverytracking.fragments;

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

import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.db.Delivery;

/**
 * Parcel step: takes the parcel's name and description, then advances the flow.
 */
public class ParcelInfoFragment extends NewDeliveryFragment implements View.OnClickListener {

    private EditText etParcelName;
    private EditText etDescription;
    private TextView tvNext;

    /**
     * The arguments bundle is empty; the fragment needs no input of its own.
     */
    public static ParcelInfoFragment newInstance() {
        Bundle args = new Bundle();
        ParcelInfoFragment fragment = new ParcelInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parcel_info, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etParcelName = (EditText) view.findViewById(R.id.etParcelName);
        etDescription = (EditText) view.findViewById(R.id.etDescription);
        tvNext = (TextView) view.findViewById(R.id.tvNext);
        tvNext.setOnClickListener(this);
        view.findViewById(R.id.tvBack).setOnClickListener(this);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        etParcelName.addTextChangedListener(textWatcher);
        etDescription.addTextChangedListener(textWatcher);
        // Called once here so the button matches the fields before any edit; with both fields
        // empty, Next starts disabled.
        manageBtnNextState();
    }

    /**
     * Next is enabled only while both fields hold text.
     */
    private void manageBtnNextState() {
        // TextUtils.isEmpty is true only for null or zero length, so a single space counts as
        // filled and enables Next.
        boolean filled = !TextUtils.isEmpty(etParcelName.getText())
                && !TextUtils.isEmpty(etDescription.getText());
        tvNext.setEnabled(filled);
        // The colour follows the enabled state, orange selector when enabled and footer colour
        // when not; activity is the host held by the base class.
        tvNext.setTextColor(ContextCompat.getColor(activity,
                filled ? R.color.orange_button_selector : R.color.colorTextFooter));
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
            case R.id.tvNext:
                // Must run before onNext so the values are already in the delivery when the flow
                // moves on.
                applyInputToDelivery();
                activity.onNext();
                break;
        }
    }

    @Override
    protected void applyInputToDelivery() {
        Delivery newDelivery = getNewDelivery();
        // Text is copied at tap time; edits made after that reach the delivery only on the next
        // tap of Next.
        newDelivery.setParcel_name(etParcelName.getText().toString());
        newDelivery.setDescription(etDescription.getText().toString());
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
            // Only this callback does work; it runs after the text is updated, so the check sees
            // the new contents.
            manageBtnNextState();
        }
    };
}
