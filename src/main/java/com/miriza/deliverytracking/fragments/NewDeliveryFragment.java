/*
 * Base for the steps of a new-delivery flow: it keeps the host NewDeliveryActivity while attached
 * and gives subclasses its Delivery, which each step fills in through applyInputToDelivery.
 */
package com.miriza.deliverytracking.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.miriza.deliverytracking.db.Delivery;
import com.miriza.deliverytracking.main.NewDeliveryActivity;

public abstract class NewDeliveryFragment extends Fragment {
    protected NewDeliveryActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stays null for any other host and is cleared again on detach, so getNewDelivery works
        // only while attached to a NewDeliveryActivity.
        if (context instanceof NewDeliveryActivity) {
            activity = (NewDeliveryActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    protected Delivery getNewDelivery() {
        return activity.getNewDelivery();
    }

    protected abstract void applyInputToDelivery();
}
