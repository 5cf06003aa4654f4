/*
 * Builds a horizontally scrolling row of text tabs from a ViewPager adapter's page titles. A tab
 * click switches the page, and a page-change listener recolours the tabs.
 */
package com.dravelor.recorder.screen.recorder.main.videos.feed;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a pager's page titles; a tab opens its page and the current page's tab is
 * marked.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip);
    }

    /**
     * The pager must already have its adapter. Tabs are built from its current count, and each
     * call rebuilds them and adds another page listener.
     */
    public void setViewPager(ViewPager pager) {
        strip.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setPadding(24, 16, 24, 16);
            // A final copy, so each click lambda keeps its own page index.
            final int page = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            strip.addView(tab);
        }
        mark(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mark(position);
            }
        });
    }

    /**
     * The current page's tab is red and the others grey. A position with no tab leaves every tab
     * grey.
     */
    private void mark(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            ((TextView) strip.getChildAt(i)).setTextColor(i == position ? Color.RED : Color.GRAY);
        }
    }
}
