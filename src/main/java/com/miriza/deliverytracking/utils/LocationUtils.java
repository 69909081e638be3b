/*
 * isGpsEnabled answers for the GPS provider only. The dialog sends the driver to the system
 * location settings through the host activity. The result therefore arrives at that activity's
 * onActivityResult with Constants.GPS_REQUEST_CODE.
 */
package com.miriza.deliverytracking.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.miriza.deliverytracking.R;

/**
 * GPS helpers and the dialog shown when GPS is off.
 */
public class LocationUtils {

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Network location being on does not count, as only the GPS provider is checked.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks to turn GPS on and opens the location settings for result GPS_REQUEST_CODE. With
     * finishActivity the activity closes when the driver declines.
     */
    public static class GpsDisabledDialog extends DialogFragment {

        private static final String ARGUMENT_FINISH_ACTIVITY = "finish";

        public static GpsDisabledDialog newInstance(boolean finishActivity) {
            Bundle arguments = new Bundle();
            // Kept in the arguments bundle, which, unlike a field, survives the dialog being
            // recreated.
            arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);
            GpsDisabledDialog dialog = new GpsDisabledDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.gps_disabled)
                    .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Started from the activity, not the fragment, so the result reaches
                            // the activity rather than this dialog.
                            getActivity().startActivityForResult(
                                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                    Constants.GPS_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When the argument is false, the dialog just closes and the screen
                            // stays open.
                            if (getArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY)) {
                                getActivity().finish();
                            }
                        }
                    })
                    .create();
        }
    }
}
