/*
 * Hosts the delivery tabs: a ViewPager filled by SectionsPagerAdapter and a SlidingTabLayout bound
 * to it, both set up in onViewCreated. An optional status argument, set only by the one-argument
 * factory, chooses which tab is shown first. Without that argument the pager stays on its first
 * page.
 */
package com.miriza.deliverytracking.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.main.adapter.SectionsPagerAdapter;
import com.miriza.deliverytracking.widgets.SlidingTabLayout;

public class DeliveriesFragment extends Fragment {

    public static final String TAG = "DeliveriesFragment";

    /**
     * This is the argument key read by setCurrentTab. Its value is compared with Status enum
     * names, ignoring case.
     */
    public static final String STATUS_KEY = "status key";

    public static DeliveriesFragment newInstance() {
        return new DeliveriesFragment();
    }

    public static DeliveriesFragment newInstance(String status) {
        Bundle bundle = new Bundle();
        bundle.putString(STATUS_KEY, status);
        DeliveriesFragment fragment = new DeliveriesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deliveries, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        // Create the adapter that returns a fragment for each section.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getActivity(), getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        SlidingTabLayout tabLayout = (SlidingTabLayout) view.findViewById(R.id.slidingTabLayout);
        // Tabs share the strip width equally, and the selection indicator is white for every
        // position.
        tabLayout.setDistributeEvenly(true);
        tabLayout.setTabTitleColor(ContextCompat.getColorStateList(getActivity(), R.color.tab_title_selector));
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(getActivity(), android.R.color.white);
            }
        });
        tabLayout.setViewPager(mViewPager);
        // The page is chosen only after the adapter is set, because setCurrentItem needs pages to
        // select from.
        setCurrentTab(mViewPager);
    }

    private void setCurrentTab(ViewPager mViewPager) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String status = getArguments().getString(STATUS_KEY);
            if (status != null) {
                // Pager positions come from Status ordinals, so this relies on the adapter
                // ordering its pages in enum order. For example, "new" selects NEW and "Completed"
                // selects COMPLETED. Any other non-null text, such as "accepted" or "foo", selects
                // ACCEPTED. A missing bundle or key leaves the pager where it is, and the switch
                // scrolls smoothly.
                int positionOfNew = SectionsPagerAdapter.Status.NEW.ordinal();
                int positionOfCOMPLETED = SectionsPagerAdapter.Status.COMPLETED.ordinal();
                int positionOfACCEPTED = SectionsPagerAdapter.Status.ACCEPTED.ordinal();
                if (status.equalsIgnoreCase(SectionsPagerAdapter.Status.NEW.name())) {
                    mViewPager.setCurrentItem(positionOfNew, true);
                } else if (status.equalsIgnoreCase(SectionsPagerAdapter.Status.COMPLETED.name())) {
                    mViewPager.setCurrentItem(positionOfCOMPLETED, true);
                } else {
                    mViewPager.setCurrentItem(positionOfACCEPTED, true);
                }

            }
        }
    }


}
