/*
 * A TabLayout that, after being linked to a ViewPager, walks its own view tree and gives every
 * TextView typeface type 2 from TypefaceHelper, with fake bold turned off. The walk is posted, so
 * it runs on a later pass of the UI thread after setupWithViewPager has returned.
 */
package com.dravelor.recorder.screen.recorder.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.ui.font.TypefaceHelper;

public class DuTabLayout extends TabLayout {
    public DuTabLayout(Context context) {
        super(context);
    }

    public DuTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);

        post(new Runnable() {
            @Override
            public void run() {
                applyTypeface(DuTabLayout.this);
            }
        });
    }

    /**
     * Recurses depth-first; a ViewGroup is only searched, never styled itself. Only
     * setupWithViewPager starts this walk, so tabs added afterwards keep their old typeface.
     */
    protected void applyTypeface(View v) {
        if (v == null) {
            return;
        }

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                applyTypeface(child);
            }
            return;
        }

        if (v instanceof TextView) {
            Typeface typeface = TypefaceHelper.getTypeface(getContext(), 2);
            TextView textView = (TextView) v;
            textView.setTypeface(typeface);
            // Turns off the paint's fake bold so the text relies on the typeface alone.
            textView.getPaint().setFakeBoldText(false);
        }
    }
}
