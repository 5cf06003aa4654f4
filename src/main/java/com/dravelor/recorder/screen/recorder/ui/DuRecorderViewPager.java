/*
 * A ViewPager with two switches. With scrollable off, it refuses all touch events, so swiping
 * between pages stops. With wrapContent on, the pager is as tall as its tallest child instead of
 * following the parent's height. Both touch handlers also catch IllegalArgumentException and
 * IllegalStateException thrown from the superclass and answer false.
 */
package com.dravelor.recorder.screen.recorder.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DuRecorderViewPager extends ViewPager {
    private boolean scrollable = true;
    private boolean wrapContent = false;

    public DuRecorderViewPager(Context context) {
        super(context);
    }

    public DuRecorderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setWrapContent(boolean wrapContent) {
        this.wrapContent = wrapContent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (wrapContent) {
            int maxHeight = 0;
            // Each child is measured with the parent's width and an unspecified height so it
            // reports its natural height. For example, children of 300, 450 and 200 px give 450;
            // with no children the height is 0.
            for(int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                childView.measure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int height = childView.getMeasuredHeight();
                if (height > maxHeight) {
                    maxHeight = height;
                }
            }

            // The tallest height replaces the parent's spec as an exact size.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // When scrollable is false, the && skips super, so ViewPager gets no chance to change
            // pages and the event is reported as not handled.
            return scrollable && super.onTouchEvent(ev);
        } catch (IllegalArgumentException each) {
            // A thrown exception is treated the same as an event that was not handled.
            return false;
        } catch (IllegalStateException ie) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return scrollable && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException each) {
            return false;
        } catch (IllegalStateException ie) {
            return false;
        }
    }
}
