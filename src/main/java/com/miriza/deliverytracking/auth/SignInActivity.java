/*
 * Signs a driver in with email and password, then loads the driver's business and profile before
 * opening the main screen. A click on the sign-in button runs validateFields, which calls signIn
 * only on valid input. A successful authentication chains fetchBusinessId, which stores the
 * business id and calls fetchDriver, which stores the driver and calls startMainActivity. The
 * progress dialog shown in signIn stays up across this asynchronous chain. It is hidden only on an
 * error or just before the main screen opens, and each failing step shows an alert dialog instead
 * of moving on.
 */
package com.miriza.deliverytracking.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.db.Driver;
import com.miriza.deliverytracking.main.BaseActivity;
import com.miriza.deliverytracking.main.MainActivity;
import com.miriza.deliverytracking.model.Model;
import com.miriza.deliverytracking.model.managers.SharedPreferenceManager;
import com.miriza.deliverytracking.utils.ConnectionNetworkManager;

import java.util.Map;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputEmail;
    private EditText inputPassword;

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    private SharedPreferenceManager sharedPreferenceManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        initView();
        // These are set after initView, but the click handlers that use them can only run once the
        // screen is shown, so they are ready by then.
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        sharedPreferenceManager = Model.instance().getSharedPreferenceManager();
    }

    private void initView() {
        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPassword = (EditText) findViewById(R.id.input_password);

        View btnSignIn = findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);

        View btnResetPassword = findViewById(R.id.btnResetPassword);
        btnResetPassword.setOnClickListener(this);
    }


    /**
     * Returns false for null or empty input; otherwise returns whether the whole text matches the
     * platform email pattern, so a string with no at-sign, such as "driver", fails.
     */
    public static boolean isEmailValid(String stringEmail) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(stringEmail)) {
            isValid = true;
            if (!Patterns.EMAIL_ADDRESS.matcher(stringEmail).matches()) {
                isValid = false;
            }
        }
        return isValid;
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id; only the sign-in button leads on to any work.
        switch (view.getId()) {
            case R.id.btnSignIn:
                validateFields();
                break;
            case R.id.btnResetPassword:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one field error shows at a time,
     * and an empty email reports emptiness rather than an invalid format.
     */
    private void validateFields() {
        if (TextUtils.isEmpty(inputEmail.getText())) {
            inputEmail.setError(getString(R.string.email_should_not_be_empty));
        } else if (!isEmailValid(inputEmail.getText().toString())) {
            inputEmail.setError(getString(R.string.email_is_not_valid));
        } else if (TextUtils.isEmpty(inputPassword.getText())) {
            inputPassword.setError(getString(R.string.password_should_not_be_empty));
        } else {
            signIn();
        }
    }

    private void signIn() {
        // The connectivity check comes before the progress dialog is shown, so no dialog is left
        // spinning when there is no connection.
        if (!ConnectionNetworkManager.isOnline(this)) {
            showAlertDialog(getString(R.string.error), getString(R.string.no_internet_connection));
        } else {
            setProgressDialogMessage(getString(R.string.signing_in));
            showProgressDialog();
            // The listener is registered with this activity, so the Tasks API drops the callback
            // if the activity stops before the task completes.
            mAuth.signInWithEmailAndPassword(inputEmail.getText().toString(), inputPassword.getText().toString())
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (!task.isSuccessful()) {
                                hideProgressDialog();
                                try {
                                    // Rethrowing lets the catch clauses pick a message by
                                    // exception type. Any other failure shows its own message.
                                    throw task.getException();
                                } catch (FirebaseAuthInvalidUserException invalidUser) {
                                    showAlertDialog(getString(R.string.error), getString(R.string.no_such_user));
                                } catch (FirebaseAuthInvalidCredentialsException invalidCredentials) {
                                    showAlertDialog(getString(R.string.error), getString(R.string.invalid_credentials));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showAlertDialog(getString(R.string.error), e.getMessage());
                                }
                            } else {
                                fetchBusinessId();
                            }
                        }
                    });
        }
    }

    private void fetchBusinessId() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Reads drivers_business/<uid> once; this method is called only from the successful
        // sign-in branch, where a current user exists.
        mDatabase.child("drivers_business").child(firebaseUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Map<String, String> result = (Map<String, String>) dataSnapshot.getValue();
                // With no mapping for this user there is no business to load, so the new session
                // is signed out rather than kept half set up.
                if (result == null) {
                    hideProgressDialog();
                    showAlertDialog(getString(R.string.error), getString(R.string.no_such_user));
                    FirebaseAuth.getInstance().signOut();
                } else {
                    // The business id is needed before fetchDriver, because the driver record sits
                    // under drivers/<business id>/<uid>.
                    String businessUuid = result.get("business_uuid");
                    sharedPreferenceManager.saveBusinessId(businessUuid);
                    fetchDriver(businessUuid);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideProgressDialog();
                showAlertDialog(getString(R.string.error), databaseError.getMessage());
            }
        });

    }

    private void fetchDriver(String businessUuid) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        mDatabase.child("drivers").child(businessUuid).child(firebaseUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Maps the snapshot onto Driver and stores it before the main screen opens;
                // startMainActivity also hides the progress dialog.
                Driver result = dataSnapshot.getValue(Driver.class);
                sharedPreferenceManager.saveDriver(result);
                startMainActivity();
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideProgressDialog();
                showAlertDialog(getString(R.string.error), databaseError.getMessage());
            }
        });
    }

    private void startMainActivity() {
        hideProgressDialog();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK makes MainActivity the root of a fresh task, so Back
        // cannot return to the sign-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
