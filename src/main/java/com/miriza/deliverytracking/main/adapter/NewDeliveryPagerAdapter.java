/*
 * Feeds a three-page new-delivery pager with sender, parcel and receiver fragments, created once
 * in the constructor and kept in that order, so each position always returns the same instance.
 */
package com.miriza.deliverytracking.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.miriza.deliverytracking.fragments.NewDeliveryFragment;
import com.miriza.deliverytracking.fragments.ParcelInfoFragment;
import com.miriza.deliverytracking.fragments.ReceiverInfoFragment;
import com.miriza.deliverytracking.fragments.SenderInfoFragment;

import java.util.LinkedList;
import java.util.List;

public class NewDeliveryPagerAdapter extends FragmentPagerAdapter {

    private List<NewDeliveryFragment> list = new LinkedList<NewDeliveryFragment>();

    public NewDeliveryPagerAdapter(FragmentManager fm) {
        super(fm);

        list.add(0, SenderInfoFragment.newInstance());
        list.add(1, ParcelInfoFragment.newInstance());
        list.add(2, ReceiverInfoFragment.newInstance());
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return list.get(0);
            case 1:
                return list.get(1);
            case 2:
                return list.get(2);
            // Any position outside 0 to 2 falls back to the sender page.
            default:
                return list.get(0);
        }
    }

    @Override
    public int getCount() {
        // Fixed at 3 to match the three fragments added in the constructor.
        return 3;
    }
}
