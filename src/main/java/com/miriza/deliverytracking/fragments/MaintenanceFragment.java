/*
 * Shows the maintenance records stored under a Firebase reference as a list, with the driver's car
 * from shared preferences as the subtitle. onViewCreated sets up the views, the subtitle and the
 * RecyclerView adapter, then attaches two listeners to the same reference. The child listener
 * passes each added or changed record to the adapter. The value listener only switches between the
 * progress bar, the list and the empty placeholder. Both listeners are attached in onViewCreated
 * and removed in onDestroyView, and tapping a row opens a details screen with the record at that
 * position.
 */
package com.miriza.deliverytracking.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.miriza.deliverytracking.OnItemClickHandler;
import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.db.Driver;
import com.miriza.deliverytracking.db.Maintenance;
import com.miriza.deliverytracking.main.BaseActivity;
import com.miriza.deliverytracking.main.MaintenanceDetailsActivity;
import com.miriza.deliverytracking.main.adapter.MaintenanceAdapter;
import com.miriza.deliverytracking.model.Model;
import com.miriza.deliverytracking.model.managers.SharedPreferenceManager;
import com.miriza.deliverytracking.utils.Constants;

import java.util.LinkedList;
import java.util.List;

public class MaintenanceFragment extends Fragment implements OnItemClickHandler {

    public static final String TAG = "Maintenance Fragment";
    public static final String MAINTENANCE_KEY = "Maintenance key";
    private TextView tvTitle;
    private TextView tvSubTitle;
    /**
     * Backing list handed to the adapter in initRecyclerView; handleClick reads rows from it by
     * position, and the placeholder logic checks whether it is empty.
     */
    private List<Maintenance> taskList;
    private RecyclerView recyclerView;
    private LinearLayout llNoMaintenance;
    private MaintenanceAdapter adapter;
    private DatabaseReference maintenanceRef;
    private ProgressBar progressBar;
    /**
     * Car of the driver from shared preferences; null means no car is assigned, which sets the
     * subtitle text and triggers the early placeholder.
     */
    private Driver.Car car;
    private SharedPreferenceManager sharedPreferenceManager;

    public static MaintenanceFragment newInstance() {
        Bundle args = new Bundle();
        MaintenanceFragment fragment = new MaintenanceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_maintenance, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        sharedPreferenceManager = Model.instance().getSharedPreferenceManager();
        taskList = new LinkedList<>();
        // Assumes getDriver() returns a driver; only the car is checked for null.
        car = sharedPreferenceManager.getDriver().getCar();
        // With no car the list is still empty at this point, so this hides the progress bar, shows
        // the no-maintenance layout and hides the list; the listeners below are still attached if
        // the reference exists.
        if (car == null) checkIfPlaceHolderIsNeeded();

        maintenanceRef = Model.instance().getFirebaseManager().getMaintenanceRef();
        tvTitle.setText(getString(R.string.maintenance));
        setSubTitle();
        initRecyclerView();
        setMaintenanceListener();

        Log.d("TAG1", Constants.MaintenanceStatusEnum.NOT_REQUIRED.getStatus());
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle("");
    }

    private void setSubTitle() {
        if (car != null) {
            tvSubTitle.setText(car.getCar());
        } else {
            tvSubTitle.setText(R.string.no_cars_assigned);
        }
    }

    /**
     * Attaches the listeners only when the manager returned a reference; onDestroyView uses the
     * same null check when removing them.
     */
    private void setMaintenanceListener() {
        if (maintenanceRef != null) {

            maintenanceRef.addChildEventListener(maintenanceListener);
            // Fires once the data has loaded and on each later change, so the placeholder is
            // updated even when there are no children and onChildAdded never runs.
            maintenanceRef.addValueEventListener(valueEventListener);
        }
    }

    private void initViews(View view) {
        llNoMaintenance = (LinearLayout) view.findViewById(R.id.layoutNoMaintenance);
        tvTitle = (TextView) view.findViewById(R.id.tvType);
        tvSubTitle = (TextView) view.findViewById(R.id.tvStatus);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MaintenanceAdapter(this, taskList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Picks what is visible from the current list size: with 0 items the placeholder shows and the
     * list hides, with 1 or more the reverse; the progress bar is hidden either way.
     */
    private void checkIfPlaceHolderIsNeeded() {
        progressBar.setVisibility(View.GONE);
        llNoMaintenance.setVisibility(taskList.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(taskList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (maintenanceRef != null) {
            // Removing both listeners stops callbacks from touching destroyed views and the
            // adapter; a new pair is added on the next onViewCreated.
            maintenanceRef.removeEventListener(maintenanceListener);
            maintenanceRef.removeEventListener(valueEventListener);
        }
    }

    @Override
    public void handleClick(int position) {
        Intent intent = new Intent(getActivity(), MaintenanceDetailsActivity.class);
        // The record travels as an intent extra, so Maintenance must be a type one of the putExtra
        // overloads accepts.
        intent.putExtra(MAINTENANCE_KEY, taskList.get(position));
        startActivity(intent);
    }

    private ChildEventListener maintenanceListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            Maintenance maintenance = dataSnapshot.getValue(Maintenance.class);
            // The database key is not part of the stored value, so it is copied into the object as
            // its id; onChildChanged sets it the same way before updateItem.
            maintenance.setuId(dataSnapshot.getKey());
            adapter.addItem(maintenance);
            // Re-evaluated on each addition so the list replaces the placeholder as soon as the
            // first record arrives.
            checkIfPlaceHolderIsNeeded();
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            Maintenance maintenance = dataSnapshot.getValue(Maintenance.class);
            maintenance.setuId(dataSnapshot.getKey());
            adapter.updateItem(maintenance);
        }

        // Removals and moves are not reflected in the list.
        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    private ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            checkIfPlaceHolderIsNeeded();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // A failed read hides the spinner and shows the database error message in an alert
            // from the host, which again must be a BaseActivity.
            progressBar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).showAlertDialog(getString(R.string.error), databaseError.getMessage());
        }
    };

}
