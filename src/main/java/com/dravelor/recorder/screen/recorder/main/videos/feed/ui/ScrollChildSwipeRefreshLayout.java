/*
 * A SwipeRefreshLayout whose scroll-up check can be pointed at any chosen view instead of its
 * direct child. It also has a flag that, when true, makes the check report "can scroll" and so
 * suppresses the refresh gesture.
 */
package com.dravelor.recorder.screen.recorder.main.videos.feed.ui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class ScrollChildSwipeRefreshLayout extends SwipeRefreshLayout {
    private View scrollUpChild;
    private boolean validDataCount;

    public ScrollChildSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollChildSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Blocks the pull-to-refresh while the given child can still scroll up.
    @Override
    public boolean canChildScrollUp() {
        if (scrollUpChild != null) {
            // With the flag set this returns true even when the child is at its top; with no child
            // set, the parent class's own check applies.
            return ViewCompat.canScrollVertically(scrollUpChild, -1) || validDataCount;
        }
        return super.canChildScrollUp();
    }

    public void setScrollUpChild(View scrollUpChild) {
        this.scrollUpChild = scrollUpChild;
    }

    public void setValidDataCount(boolean validDataCount) {
        this.validDataCount = validDataCount;
    }
}
