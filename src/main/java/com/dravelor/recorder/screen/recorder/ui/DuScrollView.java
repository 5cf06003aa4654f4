/*
 * A ScrollView that catches IllegalArgumentException and IllegalStateException thrown from the
 * superclass's touch handling. In those cases it reports the event as not handled instead of
 * letting the exception escape; otherwise it behaves exactly like ScrollView.
 */
package com.dravelor.recorder.screen.recorder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DuScrollView extends ScrollView {

    public DuScrollView(Context context) {
        super(context);
    }

    public DuScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException each) {
            // Returning false from intercept leaves the gesture with the child views.
            return false;
        } catch (IllegalStateException ie) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException each) {
            return false;
        } catch (IllegalStateException ie) {
            return false;
        }
    }
}
