package com.miriza.deliverytracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.miriza.deliverytracking.auth.SignInActivity;
import com.miriza.deliverytracking.main.MainActivity;
import com.miriza.deliverytracking.model.Model;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Starts each test from the seeded backend and a fresh Model, and signs in the way the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    public static final String DRIVER_EMAIL = "driver@example.com";
    public static final String DRIVER_PASSWORD = "driver123";
    public static final String DRIVER_UID = "driverUid1";
    public static final String BUSINESS = "business1";

    @Before
    public void startFromSeed() throws Exception {
        FirebaseDatabase.resetForTests();
        FirebaseAuth.resetForTests();
        Field instance = Model.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs what is posted to the main looper: the backend's events among them. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types email and password on the sign-in screen and taps Sign in. */
    protected static void signInWith(SignInActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        idle();
    }

    /** Signs the seeded driver in from the launcher screen and opens the MainActivity it starts. */
    protected static ActivityController<MainActivity> signInAndOpenMain() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signInWith(signIn, DRIVER_EMAIL, DRIVER_PASSWORD);
        Intent started = shadowOf(signIn).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started).setup();
        idle();
        return main;
    }

    /** The list after a layout pass, which gives it its rows. */
    protected static RecyclerView layOut(View list) {
        int spec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 2000, 2000);
        return (RecyclerView) list;
    }

    /** The value at a database path, as the app's listeners see it. */
    protected static Object valueAt(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        value[0] = dataSnapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        idle();
        return value[0];
    }
}
