/*
 * Draws a darkened band above the top value and below the bottom value, with orange lines on
 * whichever sliders are enabled. A drag begins in onTouchEvent when ACTION_DOWN lands near an
 * enabled slider. Each move after that goes through moveSlider, which clamps the value, reports it
 * to the listener and redraws. ACTION_UP or ACTION_CANCEL applies the last position and ends
 * tracking. setSliderValues sets both values without clamping and without telling the listener.
 */
package com.dravelor.recorder.screen.recorder.main.picture.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two horizontal slider lines over an image slice of scopeHeight pixels: the top one and the bottom
 * one, each draggable while enabled. Values are in pixels from the slice's top; the top stays above
 * the bottom by at least MIN_GAP_DP.
 */
public class RangeSeekBar extends View {
    /**
     * Turned into pixels with dpToPx, so the smallest gap in pixels depends on screen density.
     */
    static final int MIN_GAP_DP = 30;

    public interface OnSeekBarChangeListener {
        void onTrackingChanged(boolean isLeft, boolean isMoving);

        void onTopValueChanged(RangeSeekBar rangeSeekBar, int progress, boolean fromUser);

        void onBottomValueChanged(RangeSeekBar rangeSeekBar, int progress, boolean fromUser);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private OnSeekBarChangeListener listener;
    private int scopeHeight;
    private int topValue;
    private int bottomValue;
    private boolean topEnabled;
    private boolean bottomEnabled;
    /** 0 none, 1 top, 2 bottom */
    private int dragging;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFFF7E14);
        linePaint.setStrokeWidth(dpToPx(2));
        shadePaint.setColor(0x99000000);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density rather than this view's context.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setScopeHeight(int height) {
        scopeHeight = height;
        invalidate();
    }

    public void setSliderValues(int top, int bottom) {
        topValue = top;
        bottomValue = bottom;
        invalidate();
    }

    public void setTopSliderEnable(boolean enable) {
        topEnabled = enable;
        invalidate();
    }

    public void setBottomSliderEnable(boolean enable) {
        bottomEnabled = enable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // shade what lies outside the kept range
        canvas.drawRect(0, 0, width, topValue, shadePaint);
        // The max keeps the bottom shade from getting a negative height when bottomValue lies
        // below the view.
        canvas.drawRect(0, bottomValue, width, Math.max(bottomValue, getHeight()), shadePaint);
        // A disabled slider gets no line and cannot be grabbed, but the area beyond it is still
        // shaded.
        if (topEnabled) {
            canvas.drawLine(0, topValue, width, topValue, linePaint);
        }
        if (bottomEnabled) {
            canvas.drawLine(0, bottomValue, width, bottomValue, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = Math.round(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = nearestSlider(y);
                if (dragging == 0) {
                    // Returning false when no slider is near means this view gets no further
                    // events from this gesture.
                    return false;
                }
                if (listener != null) {
                    // The top slider is reported with isLeft true and the bottom one with false.
                    listener.onTrackingChanged(dragging == 1, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveSlider(y);
                return dragging != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    // The lift-off point counts as a last move before tracking is reported as
                    // finished.
                    moveSlider(y);
                    if (listener != null) {
                        listener.onTrackingChanged(dragging == 1, false);
                    }
                    dragging = 0;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** The enabled slider within 24dp of y, the closer one when both are. */
    private int nearestSlider(int y) {
        int reach = dpToPx(24);
        int topDistance = topEnabled ? Math.abs(y - topValue) : Integer.MAX_VALUE;
        int bottomDistance = bottomEnabled ? Math.abs(y - bottomValue) : Integer.MAX_VALUE;
        // On a tie the top slider wins; with top at 100, bottom at 160 and a touch at 130, both
        // are 30 away, so the top is picked.
        if (topDistance <= reach && topDistance <= bottomDistance) {
            return 1;
        }
        return bottomDistance <= reach ? 2 : 0;
    }

    private void moveSlider(int y) {
        int gap = dpToPx(MIN_GAP_DP);
        if (dragging == 1) {
            // The top value stays within 0 and bottomValue minus the gap; at density 2 the gap is
            // 60, so with bottom at 400 a drag to y 380 stops at 340.
            topValue = Math.max(0, Math.min(y, bottomValue - gap));
            if (listener != null) {
                listener.onTopValueChanged(this, topValue, true);
            }
        } else if (dragging == 2) {
            // The bottom value is kept at least one gap below the top and no lower than
            // scopeHeight; if those clash, scopeHeight wins, because the min is taken last.
            bottomValue = Math.min(scopeHeight, Math.max(y, topValue + gap));
            if (listener != null) {
                listener.onBottomValueChanged(this, bottomValue, true);
            }
        }
        invalidate();
    }
}
