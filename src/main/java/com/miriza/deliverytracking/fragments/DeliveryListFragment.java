/*
 * Shows the deliveries for one status tab and carries out the driver's actions on them.
 * newInstance stores the Status, and onViewCreated reads it, builds the list and the new-delivery
 * button, and subscribes deliveryEventListener to the query that FirebaseManager returns for that
 * status. Each data change rebuilds the whole list, keeping only deliveries that match the tab,
 * ordering them, and passing them to the adapter. Item actions write update maps from
 * FirebaseManager at the database root. They also keep the preference state (active delivery,
 * distance counting, GPS mileage) and LocationService in step. The listener is removed in
 * onDestroyView.
 */
package com.miriza.deliverytracking.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.db.Delivery;
import com.miriza.deliverytracking.db.Driver;
import com.miriza.deliverytracking.main.DeliveryDetailsActivity;
import com.miriza.deliverytracking.main.NewDeliveryActivity;
import com.miriza.deliverytracking.main.OdometerValueActivity;
import com.miriza.deliverytracking.main.adapter.DeliveryListAdapter;
import com.miriza.deliverytracking.main.adapter.SectionsPagerAdapter;
import com.miriza.deliverytracking.model.Model;
import com.miriza.deliverytracking.model.managers.FirebaseManager;
import com.miriza.deliverytracking.model.managers.SharedPreferenceManager;
import com.miriza.deliverytracking.service.LocationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeliveryListFragment extends Fragment implements View.OnClickListener, DeliveryListAdapter.DeliveryActionListener {

    private static final String STATUS_ARG = "status_arg";
    private DeliveryListAdapter adapter;
    private RecyclerView deliveriesList;
    private View layoutNoDeliveries;
    private View progressBar;
    /**
     * This is the tab this page serves. It is null until onViewCreated, and initView, initFirebase
     * and isMatchStatus all read it, so it must be set before they run.
     */
    private SectionsPagerAdapter.Status status;


    private SharedPreferenceManager sharedPreferenceManager;
    /**
     * Kept so that onDestroyView can remove the listener from the same query it was added to.
     */
    private Query driversDeliveriesQuery;


    private FirebaseManager firebaseManager;
    /**
     * Root reference: update maps are applied here, so their keys are paths from the database
     * root.
     */
    private DatabaseReference firebaseRef;

    public static DeliveryListFragment newInstance(SectionsPagerAdapter.Status status) {
        Bundle args = new Bundle();
        args.putSerializable(STATUS_ARG, status);
        DeliveryListFragment fragment = new DeliveryListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delivery_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Status is read first because both the button visibility and the Firebase query depend on
        // it.
        status = (SectionsPagerAdapter.Status) getArguments().getSerializable(STATUS_ARG);
        sharedPreferenceManager = Model.instance().getSharedPreferenceManager();
        initView(view);
        initFirebase();
    }

    private void initView(View view) {
        deliveriesList = (RecyclerView) view.findViewById(R.id.deliveriesList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        deliveriesList.setLayoutManager(layoutManager);
        layoutNoDeliveries = view.findViewById(R.id.layoutNoMaintenance);
        progressBar = view.findViewById(R.id.progressBar);

        adapter = new DeliveryListAdapter();
        adapter.setOnItemClickListener(this);
        deliveriesList.setAdapter(adapter);

        FloatingActionButton btnNewDelivery = (FloatingActionButton) view.findViewById(R.id.btnNewDelivery);
        btnNewDelivery.setOnClickListener(this);
        // Only the NEW tab offers creating a delivery.
        btnNewDelivery.setVisibility(status == SectionsPagerAdapter.Status.NEW ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops later data changes from updating views of a layout that has been
        // torn down.
        if (deliveryEventListener != null) {
            driversDeliveriesQuery.removeEventListener(deliveryEventListener);
        }
    }

    /**
     * Firebase calls this with the full query result when attached and again after every change.
     * So each call builds a fresh list rather than patching the previous one.
     */
    private ValueEventListener deliveryEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            List<Delivery> deliveries = new ArrayList<>();
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                Delivery delivery = snapshot.getValue(Delivery.class);
                // The node key is copied into uuid, because later actions compare and update
                // deliveries by it.
                String uuid = snapshot.getKey();
                delivery.setUuid(uuid);
                putDeliveryToListInCorrectOrder(deliveries, delivery);
            }
            updateList(deliveries);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // On a read error the spinner is hidden and the message is shown, and the list keeps
            // whatever it last displayed.
            progressBar.setVisibility(View.GONE);
            showAlertDialog(getString(R.string.error), databaseError.getMessage());
        }
    };

    private void initFirebase() {
        firebaseRef = FirebaseDatabase.getInstance().getReference();
        firebaseManager = Model.instance().getFirebaseManager();
        driversDeliveriesQuery = firebaseManager.getDeliveriesQuery(status);
        driversDeliveriesQuery.addValueEventListener(deliveryEventListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNewDelivery:
                startActivity(new Intent(getActivity(), NewDeliveryActivity.class));
                break;
        }
    }

    @Override
    public void onDeliveryAction(View view, int position) {
        // position indexes the list most recently handed to the adapter by updateList.
        Delivery selectedDelivery = adapter.getData().get(position);
        switch (view.getId()) {
            // Reject and decline share one path: a server update, then the tracking service is
            // stopped if this is the active delivery, then the local active delivery is cleared.
            case R.id.btnReject:
            case R.id.btnDecline:
                onReject(selectedDelivery);
                if (selectedDelivery.getUuid().equals(sharedPreferenceManager.getActiveDeliveryUuid())) {
                    stopTracking();
                }
                sharedPreferenceManager.clearActiveDelivery(selectedDelivery.getUuid());
                break;
            case R.id.btnAccept:
                // Only one active delivery is allowed, so any stored active uuid blocks a new
                // acceptance.
                if (!TextUtils.isEmpty(sharedPreferenceManager.getActiveDeliveryUuid())) {
                    showAlertDialog(getString(R.string.error), getString(R.string.you_are_not_able_to_accept_more_than_one_delivery));
                } else {
                    Map<String, Object> updateParams = firebaseManager.getDeliveryAcceptedUpdateParams(selectedDelivery, true);
                    firebaseRef.updateChildren(updateParams);
                    // The accepted delivery becomes the active one, and location tracking starts
                    // right after the server update is sent.
                    sharedPreferenceManager.setActiveDeliveryUuid(selectedDelivery.getUuid());
                    getActivity().startService(new Intent(getActivity(), LocationService.class));
                }
                break;
            case R.id.btnStartDelivery:
                startDelivery(selectedDelivery);
                sharedPreferenceManager.setCalculateDistance(true);
                break;
            case R.id.btnCancel:
                // Cancel undoes the acceptance on the server and stops distance counting. It then
                // adds the mileage collected so far through FirebaseManager and resets the stored
                // value to 0.0, so a stored 12.5 is added once and the next trip starts from zero.
                firebaseRef.updateChildren(firebaseManager.getDeliveryAcceptedUpdateParams(selectedDelivery, false));
                sharedPreferenceManager.setCalculateDistance(false);
                double mileage = sharedPreferenceManager.getGpsMileage();
                firebaseManager.addMileage(mileage);
                sharedPreferenceManager.setGpsMileage(0.0);
                break;
            case R.id.btnCompleteDelivery:
                // Distance counting stops before the odometer screen opens.
                sharedPreferenceManager.setCalculateDistance(false);
                startOdometerValueActivity(selectedDelivery);
                break;
            case R.id.deliveryInfoLayout:
                openDeliveryDetails(selectedDelivery);
                break;
        }
    }

    private void onReject(Delivery selectedDelivery) {
        Map<String, Object> updateParams;
        // A delivery still pending approval is deleted, and any other status is returned to
        // unassigned; the status text must match exactly, including case.
        if (selectedDelivery.getStatus().equals("Pending approval")) {
            updateParams = firebaseManager.getDeliveryDeleteUpdateParams(selectedDelivery);
        } else {
            updateParams = firebaseManager.getDeliveryNotAssignedUpdateParams(selectedDelivery);
        }
        firebaseRef.updateChildren(updateParams);
    }

    private void startDelivery(Delivery selectedDelivery) {
        Driver driver = sharedPreferenceManager.getDriver();
        // The driver is read from the preference store, and a driver with no car cannot start a
        // delivery.
        if (driver.getCar() == null) {
            showAlertDialog(getString(R.string.error), getString(R.string.delivery_cannot_be_started));
        } else {
            Map<String, Object> updateParams = firebaseManager.getDeliveryInTransitUpdateParams(selectedDelivery);
            firebaseRef.updateChildren(updateParams);
        }
    }

    private void startOdometerValueActivity(Delivery selectedDelivery) {
        Intent intent = new Intent(getActivity(), OdometerValueActivity.class);
        // NO_HISTORY keeps the odometer screen out of the back stack once the user leaves it.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        Gson gson = new Gson();
        String deliveryJson = gson.toJson(selectedDelivery);
        // The delivery is passed as Gson JSON under "delivery_extra", so the receiving activity
        // must read the same key and parse the same type.
        intent.putExtra("delivery_extra", deliveryJson);
        startActivity(intent);
    }

    private void openDeliveryDetails(Delivery selectedDelivery) {
        Intent intent = new Intent(getActivity(), DeliveryDetailsActivity.class);
        Gson gson = new Gson();
        String deliveryJson = gson.toJson(selectedDelivery);
        intent.putExtra("delivery_extra", deliveryJson);
        startActivity(intent);
    }

    private void stopTracking() {
        Intent serviceIntent = new Intent(getActivity(), LocationService.class);
        getActivity().stopService(serviceIntent);
    }

    /**
     * Matching deliveries that are not completed go to the front and completed ones to the back,
     * so snapshot order is reversed for the front group. For example, in the COMPLETED tab,
     * children A (Assigned), B (Completed) and C (Pending approval) end up as C, A, B.
     */
    private void putDeliveryToListInCorrectOrder(List<Delivery> deliveries, Delivery delivery) {
        if (isMatchStatus(delivery)) {
            if (delivery.getStatus().equals("Completed")) {
                deliveries.add(delivery);
            } else {
                deliveries.add(0, delivery);
            }
        }
    }

    private void updateList(List<Delivery> deliveries) {
        progressBar.setVisibility(View.GONE);
        // The empty-state layout shows only when no delivery matched this tab.
        layoutNoDeliveries.setVisibility(deliveries.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setData(deliveries);
    }

    /**
     * ACCEPTED matches "Accepted" or "In transit", and NEW matches "Pending approval" or
     * "Assigned". COMPLETED keeps every delivery whatever its status.
     */
    private boolean isMatchStatus(Delivery delivery) {
        boolean matched = false;
        switch (status) {
            case ACCEPTED:
                if (delivery.getStatus().equals("Accepted") || delivery.getStatus().equals("In transit")) {
                    matched = true;
                }
                break;
            case NEW:
                if (delivery.getStatus().equals("Pending approval") || delivery.getStatus().equals("Assigned")) {
                    matched = true;
                }
                break;
            case COMPLETED:
                matched = true;
                break;
        }
        return matched;
    }

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog.
     */
    public void showAlertDialog(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
