/*
 * Builds the delivery list tabs, one per Status constant in declaration order, each page a
 * DeliveryListFragment for that status and titled with that status's string.
 */
package com.miriza.deliverytracking.main.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.miriza.deliverytracking.App;
import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.fragments.DeliveryListFragment;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return DeliveryListFragment.newInstance(Status.values()[position]);
    }

    @Override
    public int getCount() {
        return Status.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions map to Status ordinals, so tab 0 is ACCEPTED, 1 is NEW and 2 is COMPLETED;
        // reordering the constants reorders the tabs.
        Status status = Status.values()[position];
        return status.title;
    }

    public enum Status {
        ACCEPTED(R.string.status_accepted),
        NEW(R.string.status_new),
        COMPLETED(R.string.status_completed);

        private String title;

        /**
         * Titles are looked up once, when the enum class is first initialised, so App's shared
         * context must already be available at that point.
         */
        private Status(int titleId) {
            title = App.getSharedContext().getString(titleId);
        }

        public String getTitle() {
            return title;
        }
    }
}
