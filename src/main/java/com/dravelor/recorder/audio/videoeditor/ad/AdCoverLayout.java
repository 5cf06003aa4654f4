/*
 * A FrameLayout that measures as usual and then shrinks its height when it comes out taller than
 * its width allows.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Limits its height to three quarters of its width.
 * */
public class AdCoverLayout extends FrameLayout {

    public AdCoverLayout(Context context) {
        super(context);
    }

    public AdCoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // A width of zero or less means there is nothing to base the cap on yet.
        if (width <= 0) return;

        int height = getMeasuredHeight();
        int newHeight = (int) (width * 3f / 4f);

        // It only shrinks and never grows. With width 400 the cap is 300, so a measured 350 is
        // measured again at exactly 300, while 250 stays.
        if (height > newHeight) {
            int newSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, newSpec);
        }
    }
}
