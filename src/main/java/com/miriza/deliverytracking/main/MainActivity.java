/*
 * Hosts the driver's main screen. It has a navigation drawer whose header shows the signed-in
 * driver's name and vehicle, a fragment container that starts on the deliveries list, and a logout
 * footer. onCreate reads the cached driver to build the drawer, then attaches a live Firebase
 * listener to this driver's record under the stored business id. Each update re-caches the driver
 * and refreshes the header, and a missing record signs the user out. It also asks for fine
 * location permission and warns when GPS is off, deferring the denial dialog to onResume through
 * the mPermissionDenied flag.
 */
package com.miriza.deliverytracking.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.auth.SignInActivity;
import com.miriza.deliverytracking.db.Driver;
import com.miriza.deliverytracking.fragments.DeliveriesFragment;
import com.miriza.deliverytracking.fragments.MaintenanceFragment;
import com.miriza.deliverytracking.main.adapter.NavDrawerAdapter;
import com.miriza.deliverytracking.model.Model;
import com.miriza.deliverytracking.model.managers.SharedPreferenceManager;
import com.miriza.deliverytracking.service.LocationService;
import com.miriza.deliverytracking.utils.Constants;
import com.miriza.deliverytracking.utils.LocationUtils;
import com.miriza.deliverytracking.utils.PermissionUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavDrawerAdapter drawerAdapter;
    private TextView txtDriverName;
    private TextView txtDriverCar;
    private SharedPreferenceManager sharedPreferenceManager;
    /**
     * Set when location permission is denied and cleared once onResume has shown the error, so the
     * dialog appears once per denial.
     */
    private boolean mPermissionDenied = false;
    /**
     * Kept so onDestroy can detach the listener from the same node it was added to.
     */
    private DatabaseReference driverRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be assigned before initDrawer and initFirebase, which read the cached driver and
        // business id through it.
        sharedPreferenceManager = Model.instance().getSharedPreferenceManager();
        // initDrawer runs before initToolbar because the drawer toggle built there needs
        // mDrawerLayout to be set.
        initDrawer();
        initToolbar();
        initFirebase();
        // On recreation the fragment manager restores the current fragment itself, so the starting
        // fragment is added only on a fresh start.
        if (savedInstanceState == null) {
            // The status extra may be absent, in which case null is passed to the fragment.
            String status = getIntent().getStringExtra("status key");
            DeliveriesFragment contentFragment = DeliveriesFragment.newInstance(status);
            replaceFragment(contentFragment, R.id.main_fragment_container, "DeliveriesFragment");
        }
        checkLocationPermission();
        if (!LocationUtils.isGpsEnabled(this)) {
            showGpsDisableError();
        }
    }

    private void initFirebase() {
        DatabaseReference firebaseRef = FirebaseDatabase.getInstance().getReference();
        String businessId = sharedPreferenceManager.getBusinessId();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // The path is drivers/<business id>/<user uid>; getUid needs a signed-in Firebase user at
        // this point.
        driverRef = firebaseRef.child("drivers")
                .child(businessId)
                .child(currentUser.getUid());
        // driverEventListener is a field initializer, so it already exists by the time onCreate
        // reaches this call.
        driverRef.addValueEventListener(driverEventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so Firebase stops delivering driver updates to this finished
        // activity.
        driverRef.removeEventListener(driverEventListener);
    }

    private ValueEventListener driverEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A null value means the driver record no longer exists at this path, which ends the
            // session.
            if (dataSnapshot.getValue() == null) {
                MainActivity.this.signOut();
            } else {
                Driver result = dataSnapshot.getValue(Driver.class);
                // The driver is cached before updateMenuHeader runs, because that method reads it
                // back from the preference manager rather than using result.
                sharedPreferenceManager.saveDriver(result);
                updateMenuHeader();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            showAlertDialog(getString(R.string.error), databaseError.getMessage());
        }
    };

    /**
     * Sets the same header fields as initDrawer and shows the no-vehicle text when the driver has
     * no car.
     */
    private void updateMenuHeader() {
        Driver driver = sharedPreferenceManager.getDriver();
        txtDriverName.setText(driver.getFullName());
        Driver.Car car = driver.getCar();
        if (car != null) {
            txtDriverCar.setText(car.getCar());
        } else {
            txtDriverCar.setText(getString(R.string.no_vehicle_assigned));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, so only a second press leaves the activity.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPermissionDenied) {
            // Permission was not granted, display error dialog.
            showMissingPermissionError();
            mPermissionDenied = false;
        }
    }


    /**
     * PERMISSION_LOCATION_REQUEST_CODE must match the check in onRequestPermissionsResult, or the result is
     * ignored.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(this, Constants.PERMISSION_LOCATION_REQUEST_CODE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION, true);
        }
    }

    private void initDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ListView mDrawerList = (ListView) findViewById(R.id.navDrawer);
        mDrawerList.setOnItemClickListener(this);

        // nav header
        View navHeader = getLayoutInflater().inflate(R.layout.nav_drawer_header, null);
        // The header is not selectable and takes list position 0, which shifts every menu entry by
        // one in onItemClick.
        mDrawerList.addHeaderView(navHeader, "", false);
        Driver driver = sharedPreferenceManager.getDriver();
        txtDriverName = (TextView) navHeader.findViewById(R.id.txtDriverName);
        txtDriverName.setText(driver.getFullName());
        txtDriverCar = (TextView) navHeader.findViewById(R.id.txtDriverCar);
        Driver.Car car = driver.getCar();
        if (car != null) {
            txtDriverCar.setText(car.getCar());
        } else {
            txtDriverCar.setText(getString(R.string.no_vehicle_assigned));
        }

        // nav footer
        View navFooter = getLayoutInflater().inflate(R.layout.nav_drawer_footer, null);
        View btnLogout = navFooter.findViewById(R.id.btnLogout);
        // Logout clicks reach onClick on this activity.
        btnLogout.setOnClickListener(this);
        mDrawerList.addFooterView(navFooter);

        // nav adapter
        drawerAdapter = new NavDrawerAdapter(this);
        // The header and footer are added before the adapter is set.
        mDrawerList.setAdapter(drawerAdapter);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The two zeros are the open and close description resources; the overrides only call
        // super.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setTitle(R.string.deliveries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Makes the home icon match the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void signOut() {
        FirebaseAuth.getInstance().signOut();
        // Clears the stored business id and driver so the next sign-in starts without the previous
        // account's data.
        sharedPreferenceManager.clearBusinessId();
        sharedPreferenceManager.clearDriver();
        Intent serviceIntent = new Intent(this, LocationService.class);
        stopService(serviceIntent);
        Intent intent = new Intent(this, SignInActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so this activity is removed
        // and back cannot return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for other request codes are left untouched.
        if (requestCode != Constants.PERMISSION_LOCATION_REQUEST_CODE) {
            return;
        }

        if (!PermissionUtils.isPermissionGranted(permissions, grantResults,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Display the missing permission error dialog when the activity resumes.
            mPermissionDenied = true;
        }
    }

    private void showGpsDisableError() {
        LocationUtils.GpsDisabledDialog.newInstance(true).show(getSupportFragmentManager(), "gpsDialog");
    }

    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog.
                newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogout:
                signOut();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts list position to adapter index. The first menu entry arrives as position 1 and
        // becomes index 0.
        drawerAdapter.setSelectedIndex((position - 1));
        mDrawerLayout.closeDrawers();
        // position 0 is the drawer header
        switch (position) {
            case 1:
                getSupportActionBar().setTitle(R.string.deliveries);
                // Unlike the start in onCreate, no status is passed here.
                replaceFragment(DeliveriesFragment.newInstance(), R.id.main_fragment_container, "DeliveriesFragment");
                break;
            case 2:
                getSupportActionBar().setTitle("");
                replaceFragment(MaintenanceFragment.newInstance(), R.id.main_fragment_container, "Maintenance Fragment");
                break;
        }
    }
}
