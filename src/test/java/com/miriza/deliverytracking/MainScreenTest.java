/*
 * Checks the main screen that signing in opens. The drawer header must show the driver's name and
 * car and follow live edits to the driver record. Drawer items must swap the page in the main
 * fragment container. The location permission request and the GPS-off dialog must appear as each
 * setup dictates. Both ways out, tapping Logout and deleting the driver record, must end in the
 * same signed-out state, which one shared helper checks. Dialogs are looked up by the tags
 * "dialog" and "gpsDialog".
 */
package com.miriza.deliverytracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.miriza.deliverytracking.auth.SignInActivity;
import com.miriza.deliverytracking.fragments.DeliveriesFragment;
import com.miriza.deliverytracking.fragments.MaintenanceFragment;
import com.miriza.deliverytracking.main.MainActivity;
import com.miriza.deliverytracking.model.Model;
import com.miriza.deliverytracking.model.managers.SharedPreferenceManager;
import com.miriza.deliverytracking.service.LocationService;
import com.miriza.deliverytracking.utils.LocationUtils;
import com.miriza.deliverytracking.utils.PermissionUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J3: the main screen after sign-in: drawer header, drawer items, location permission and GPS
 * dialogs, and the two ways out (Logout, the driver record going away).
 */
public class MainScreenTest extends AppTestCase {

    /**
     * Database path of the signed-in driver's record, built from the shared business and driver
     * ids.
     */
    private static final String DRIVER_PATH = "drivers/" + BUSINESS + "/" + DRIVER_UID;

    @Test
    public void mainScreenShowsTheDriverSwitchesPagesAndLogsOut() {
        MainActivity main = signInAndOpenMain().get();
        assertEquals("Alex Morgan", header(main, R.id.txtDriverName));
        assertEquals("Ford Transit", header(main, R.id.txtDriverCar));
        assertTrue(page(main) instanceof DeliveriesFragment);
        // Without the permission, the screen asks for fine location on first open under request
        // code 597; the denial test depends on this same code.
        assertEquals(597, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("gpsDialog"));

        ListView drawer = main.findViewById(R.id.navDrawer);
        // Position 2 with id 1 opens the maintenance page, and position 1 with id 0 returns to
        // deliveries; the row view is passed as null.
        drawer.performItemClick(null, 2, 1);
        idle();
        assertTrue(page(main) instanceof MaintenanceFragment);
        drawer.performItemClick(null, 1, 0);
        idle();
        assertTrue(page(main) instanceof DeliveriesFragment);

        main.findViewById(R.id.btnLogout).performClick();
        idle();
        assertSignedOut(main);
    }

    @Test
    public void headerFollowsTheDriverRecordUntilItIsRemoved() {
        ActivityController<MainActivity> controller = signInAndOpenMain();
        MainActivity main = controller.get();
        // Changing the first name and clearing the car must update the header to the new full name
        // and the no-vehicle text, and the saved driver must lose its car.
        FirebaseDatabase.getInstance().getReference().child(DRIVER_PATH + "/first_name").setValue("Sam");
        FirebaseDatabase.getInstance().getReference().child(DRIVER_PATH + "/car").setValue(null);
        idle();
        assertEquals("Sam Morgan", header(main, R.id.txtDriverName));
        assertEquals(main.getString(R.string.no_vehicle_assigned), header(main, R.id.txtDriverCar));
        assertNull(Model.instance().getSharedPreferenceManager().getDriver().getCar());

        // Removing the whole driver record must sign out just as Logout does.
        FirebaseDatabase.getInstance().getReference().child(DRIVER_PATH).setValue(null);
        idle();
        assertSignedOut(main);

        // Once the screen is destroyed, a driver record written again is no longer saved.
        controller.destroy();
        FirebaseDatabase.getInstance().getReference().child(DRIVER_PATH + "/first_name").setValue("Kim");
        idle();
        // This is checked after idle, so any pending listener callback has already run.
        assertNull(Model.instance().getSharedPreferenceManager().getDriver());
    }

    /** Only a denial under the screen's request code shows the dialog, on the next resume. */
    @Test
    public void deniedLocationPermissionShowsItsDialogOnResume() {
        ActivityController<MainActivity> controller = signInAndOpenMain();
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // 598 is not the screen's request code, so this denial is ignored even across a pause and
        // resume.
        controller.get().onRequestPermissionsResult(598, fine, denied);
        controller.pause().resume();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("dialog"));

        controller.get().onRequestPermissionsResult(597, fine, denied);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("dialog"));
        controller.pause().resume();
        idle();
        assertShowing(controller.get(), "dialog", PermissionUtils.PermissionDeniedDialog.class);
    }

    /** With the permission held it is not asked again; GPS off shows its dialog. */
    @Test
    public void gpsOffShowsItsDialog() {
        // The permission is granted and the GPS provider disabled before the screen opens, so both
        // checks run during its first setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        MainActivity main = signInAndOpenMain().get();
        assertShowing(main, "gpsDialog", LocationUtils.GpsDisabledDialog.class);
        // No permission request is recorded because the permission is already held, and the
        // permission dialog is absent.
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    private static String header(MainActivity main, int id) {
        // String.valueOf turns the view's CharSequence into a String for equality checks.
        return String.valueOf(((TextView) main.findViewById(id)).getText());
    }

    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    private static void assertShowing(MainActivity main, String tag, Class<?> dialogClass) {
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag(tag);
        // The failure message holds the fragment found, or "null", so a failing run shows what was
        // there instead.
        assertTrue(String.valueOf(dialog), dialogClass.isInstance(dialog));
        // Being attached is not enough: the dialog window itself must be showing.
        assertTrue(((DialogFragment) dialog).getDialog().isShowing());
    }

    /** Back at the sign-in screen with no session, no saved business or driver, no tracking. */
    private static void assertSignedOut(MainActivity main) {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());
        // The flags must equal exactly new task plus clear task, so no other flag may be set and
        // the old task is dropped.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        // Every way out must stop the location service.
        assertEquals(LocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Both the saved business id and the saved driver must be cleared.
        SharedPreferenceManager prefs = Model.instance().getSharedPreferenceManager();
        assertEquals("", prefs.getBusinessId());
        assertNull(prefs.getDriver());
    }
}
