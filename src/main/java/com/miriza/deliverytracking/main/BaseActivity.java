/*
 * Screens share one progress dialog per activity, created on first use and reused, while each
 * alert is built anew.
 */
package com.miriza.deliverytracking.main;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Shared helpers of the app's screens: a progress dialog, an alert dialog and fragment
 * replacement.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    public void setProgressDialogMessage(String message) {
        getProgressDialog().setMessage(message);
    }

    public void showProgressDialog() {
        getProgressDialog().show();
    }

    public void hideProgressDialog() {
        // Calling this before any show does nothing, as the dialog is still null.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Not cancelable, so back presses and outside taps leave it up; only
            // hideProgressDialog closes it.
            progressDialog.setCancelable(false);
        }
        return progressDialog;
    }

    public void showAlertDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void replaceFragment(Fragment fragment, int containerId, String tag) {
        // commit schedules the change, and the fragment is attached after this returns, not during
        // it.
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .commit();
    }
}
