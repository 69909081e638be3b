/*
 * Drives the sign-in screen under Robolectric and checks four outcomes: a driver signed in and
 * saved, field errors, the offline dialog and refused sign-ins. Each test gets a fresh activity
 * from openSignIn and works through the inherited signInWith helper. Results are read from state
 * that outlives the activity: the FirebaseAuth singleton's current user, the
 * SharedPreferenceManager behind Model.instance(), Robolectric's static list of shown dialogs, and
 * the intents recorded on the activity's shadow.
 */
package com.miriza.deliverytracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.miriza.deliverytracking.auth.SignInActivity;
import com.miriza.deliverytracking.main.MainActivity;
import com.miriza.deliverytracking.model.Model;
import com.miriza.deliverytracking.model.managers.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * J2: sign in from the launcher screen, its field checks, the offline check and the refusals.
 */
public class SignInTest extends AppTestCase {

    private SignInActivity activity;

    @Before
    public void openSignIn() {
        // setup() takes the activity through create, start and resume, so its views can be looked
        // up straight away.
        activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    @Test
    public void driverSignsInWithBusinessAndDriverSaved() {
        signInWith(activity, DRIVER_EMAIL, DRIVER_PASSWORD);

        // getNextStartedActivity takes the oldest recorded intent off the list, so a null from it
        // later means no start was recorded.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Exact equality: CLEAR_TASK together with NEW_TASK and no other flag, so the new task
        // replaces the one holding the sign-in screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        SharedPreferenceManager prefs = Model.instance().getSharedPreferenceManager();
        assertEquals(BUSINESS, prefs.getBusinessId());
        assertEquals("Alex Morgan", prefs.getDriver().getFullName());
        assertEquals("car1", prefs.getDriver().getCar().getUuid());
        // On success the account stays signed in. Compare the non-driver row in
        // refusedSignInsShowTheirMessage, which must end signed out.
        assertEquals(DRIVER_UID, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** The checks stop at the first bad field, email before password, and send nothing. */
    @Test
    public void badFieldsShowTheirErrors() {
        EditText email = activity.findViewById(R.id.input_email);
        EditText password = activity.findViewById(R.id.input_password);

        // The same activity takes all three attempts, so each field's error reflects the latest
        // call. The null password error shows that checking stopped at the email.
        signInWith(activity, "", DRIVER_PASSWORD);
        assertEquals(activity.getString(R.string.email_should_not_be_empty), String.valueOf(email.getError()));
        assertNull(password.getError());

        // A non-empty address still fails, with the separate not-valid message rather than the
        // empty one.
        signInWith(activity, "driver@example", DRIVER_PASSWORD);
        assertEquals(activity.getString(R.string.email_is_not_valid), String.valueOf(email.getError()));
        assertNull(password.getError());

        // Only the password error is asserted here, because the email is now valid.
        signInWith(activity, DRIVER_EMAIL, "");
        assertEquals(activity.getString(R.string.password_should_not_be_empty), String.valueOf(password.getError()));

        // No user, no dialog and no started activity across all three attempts: a failed field
        // check reaches neither the network check nor the sign-in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** No network, or a network that is not connected: the dialog alone, no progress, no sign-in. */
    @Test
    public void offlineShowsTheNoInternetDialog() {
        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the no-network case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        signInWith(activity, DRIVER_EMAIL, DRIVER_PASSWORD);
        assertEquals(activity.getString(R.string.no_internet_connection), latestDialogMessage());

        // A Wi-Fi network that exists and is marked available (the true argument), but whose state
        // is DISCONNECTED. Only its connected state tells it apart from being online.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        signInWith(activity, DRIVER_EMAIL, DRIVER_PASSWORD);
        assertEquals(activity.getString(R.string.no_internet_connection), latestDialogMessage());

        // Exactly two dialogs for two attempts: each offline attempt showed the no-internet dialog
        // and nothing else, not even a progress dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Unknown email, wrong password, and an account that is no driver (signed out again). */
    @Test
    public void refusedSignInsShowTheirMessage() {
        // Each row holds an email, a password and the expected dialog message. The non-driver
        // account gets the same no-such-user message as an unknown email.
        String[][] cases = {
                {"nobody@example.com", DRIVER_PASSWORD, activity.getString(R.string.no_such_user)},
                {DRIVER_EMAIL, "wrong123", activity.getString(R.string.invalid_credentials)},
                {"dispatcher@example.com", "dispatch123", activity.getString(R.string.no_such_user)},
        };
        for (String[] c : cases) {
            signInWith(activity, c[0], c[1]);
            // c[0] as the assertion message names the row that failed.
            assertEquals(c[0], c[2], latestDialogMessage());
            assertNull(c[0], FirebaseAuth.getInstance().getCurrentUser());
            assertNull(c[0], shadowOf(activity).getNextStartedActivity());
            // Only the latest dialog may still be showing. Any other dialog this attempt opened,
            // and the previous row's dialog, must be closed by now.
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                assertEquals(c[0], shown == ShadowDialog.getLatestDialog(), shown.isShowing());
            }
            // Dismissing before the next row lets that row's showing check pass.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // An empty business id after all three rows shows that no refused sign-in stored one.
        assertEquals("", Model.instance().getSharedPreferenceManager().getBusinessId());
    }

    /**
     * Reads the standard android.R.id.message view that alert-style dialogs put their message in.
     * A dialog without that view makes the cast's result null and getText throw
     * NullPointerException.
     */
    private static String latestDialogMessage() {
        return String.valueOf(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText());
    }
}
