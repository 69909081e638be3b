/*
 * Builds a horizontally scrolling row of TextView tabs from a ViewPager's adapter and keeps that
 * row in step with the pager. setViewPager registers a page-change listener and fills the strip.
 * Scroll callbacks move the indicator by a fraction, selection marks one tab as selected, and
 * tapping a tab sets the pager's current item. The inner TabStrip holds the indicator's position
 * and offset and draws a bar along its bottom edge, blended toward the next tab. Title colour and
 * even distribution are read only while tabs are built, so set them before setViewPager.
 */
package com.miriza.deliverytracking.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs titled from a ViewPager's page titles. It follows the pager as it scrolls, with
 * an indicator under the current tab, and a tapped tab switches the pager to its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour of each tab.
     */
    public interface TabColorizer {
        /**
         * Called on every draw with the indicator's base position; the returned int is used
         * directly as the paint colour.
         */
        int getIndicatorColor(int position);
    }

    /**
     * The scroll view's only child, created in the constructor so the setters can use it at any
     * time.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;
    private ColorStateList tabTitleColor;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the scroll view's width, which lets weighted tabs fill the whole
        // row.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Gives every tab the same width, filling the strip.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        // Read only in populateTabStrip, so a change after setViewPager has no effect until the
        // tabs are rebuilt.
        this.distributeEvenly = distributeEvenly;
    }

    public void setTabTitleColor(ColorStateList tabTitleColor) {
        this.tabTitleColor = tabTitleColor;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        // Redraws so the new colours show at once; while no colorizer is set, no indicator is
        // drawn.
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The offset runs from 0 to 1 as the pager moves from page position toward
                // position + 1; halfway from page 0 to page 1 arrives as (0, 0.5).
                tabStrip.moveIndicator(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        populateTabStrip();
    }

    private void populateTabStrip() {
        // Drops tabs from any earlier build so that child index i matches adapter position i.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Converts 16dp to pixels for this display; at density 2 this gives 32 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        // The pager needs an adapter before setViewPager, since its count and titles are read
        // here.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            if (tabTitleColor != null) {
                tab.setTextColor(tabTitleColor);
            }
            // A final copy of i, so each click listener keeps its own tab's position.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            if (distributeEvenly) {
                // Width 0 with weight 1 splits the strip equally; three tabs on a 900 px strip get
                // 300 px each.
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            } else {
                tabStrip.addView(tab);
            }
        }
        // Marks the current page's tab and places the indicator under it without waiting for a
        // page event.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        // An offset of 0 snaps the indicator fully under the selected tab.
        tabStrip.moveIndicator(position, 0);
    }

    /**
     * The row of tabs; it draws the indicator under the current tab, moved by the scroll offset.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private TabColorizer colorizer;
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and without this call the indicator would
            // never paint.
            setWillNotDraw(false);
            indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getResources().getDisplayMetrics());
        }

        void moveIndicator(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            // An index past the last tab, for example with an empty adapter, gives a null child,
            // and nothing is drawn.
            if (tab == null || colorizer == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View nextTab = getChildAt(position + 1);
            // Interpolates both edges; with the tab at 0–200, the next tab at 200–350 and an
            // offset of 0.5, this gives left 100 and right 275.
            if (offset > 0 && nextTab != null) {
                left += offset * (nextTab.getLeft() - left);
                right += offset * (nextTab.getRight() - right);
            }
            // The colour comes from the base position only, so it switches rather than blends when
            // the pager crosses a page.
            indicatorPaint.setColor(colorizer.getIndicatorColor(position));
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
