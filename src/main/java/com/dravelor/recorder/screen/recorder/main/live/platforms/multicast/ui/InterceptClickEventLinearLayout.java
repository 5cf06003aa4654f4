/*
 * A LinearLayout that, while disabled, claims every touch gesture before any child sees it, so
 * children inside cannot react. While enabled it behaves like an ordinary LinearLayout.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Usage:Intercept click event to prevent onClick event when view disable
 */
public class InterceptClickEventLinearLayout extends LinearLayout {

    public InterceptClickEventLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InterceptClickEventLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptClickEventLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true hands the gesture to this layout's own onTouchEvent. The enabled check
        // comes first, so the superclass is consulted only while enabled.
        return !isEnabled() || super.onInterceptTouchEvent(event);
    }

}
