/*
 * Runs a multi-page wizard for creating a delivery inside a pager that cannot be swiped, so pages
 * move only through onNext and onBack. One Delivery object is created per activity and shared with
 * the pages through getNewDelivery. Back steps to the previous page and leaves the activity only
 * from the first page, while closeFlow exits from any page.
 */
package com.miriza.deliverytracking.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.db.Delivery;
import com.miriza.deliverytracking.main.adapter.NewDeliveryPagerAdapter;
import com.miriza.deliverytracking.widgets.NoSwipeViewPager;

import me.relex.circleindicator.CircleIndicator;

public class NewDeliveryActivity extends BaseActivity {
    public static final String LOCATION_INPUT = "location input";


    private Toolbar toolbar;
    private NoSwipeViewPager viewPager;
    private CircleIndicator circleIndicator;
    private NewDeliveryPagerAdapter adapter;
    private Delivery newDelivery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_delivery);
        initViews();
        initViewPager();
        initToolbar();
        newDelivery = new Delivery();
        // With swiping off, only onNext and onBack change the page.
        viewPager.setSwipeEnabled(false);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (NoSwipeViewPager) findViewById(R.id.viewPager);
        circleIndicator = (CircleIndicator) findViewById(R.id.pagerIndicator);
    }

    private void initViewPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        adapter = new NewDeliveryPagerAdapter(fragmentManager);
        viewPager.setAdapter(adapter);
        // The indicator follows the pager's page count and current position.
        circleIndicator.setViewPager(viewPager);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // From any later page, back moves one page down instead of closing.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            onBack();
        }
    }

    public void closeFlow() {
        // Calls the parent's back handling directly and skips the page logic above, so the
        // activity closes from any page.
        super.onBackPressed();
    }

    public Delivery getNewDelivery() {
        return this.newDelivery;
    }

    public void onNext() {
        int count = adapter.getCount();
        int currentItem = viewPager.getCurrentItem();
        // Stops at the last page: with 3 pages and currentItem 2, the check 2 < 2 fails and
        // nothing happens.
        if (currentItem < count - 1) {
            viewPager.setCurrentItem(++currentItem);
        }
    }

    public void onBack() {
        int currentItem = viewPager.getCurrentItem();
        // On the first page this does nothing.
        if (currentItem > 0) {
            viewPager.setCurrentItem(--currentItem);
        }
    }
}
