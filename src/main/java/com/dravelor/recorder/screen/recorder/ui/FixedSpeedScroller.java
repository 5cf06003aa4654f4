package com.dravelor.recorder.screen.recorder.ui;

import android.content.Context;
import android.widget.Scroller;

/**
 * A pager scroller that takes a set time for each page change, until told to use the default
 * speed again.
 */
public class FixedSpeedScroller extends Scroller {
    private int duration = 250;
    private boolean defaultSpeed;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDefaultSpeed(boolean defaultSpeed) {
        this.defaultSpeed = defaultSpeed;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, defaultSpeed ? duration : this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, 250);
    }
}
