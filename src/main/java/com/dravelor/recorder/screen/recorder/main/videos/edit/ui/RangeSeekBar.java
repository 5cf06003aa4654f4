/*
 * Draws a strip of thumbnails with a two-cursor range selector and turns touches into cursor
 * moves. Values stay in 0..max with left <= right, and valueToX and xToValue map between values
 * and the padded content width. ACTION_DOWN picks the nearer cursor, and each move and the final
 * up or cancel clamp that cursor against the other one. Every move is reported to the range
 * listener and, when the direct parent is a RangeSeekBarContainer, to that container, which also
 * hears when a drag starts and ends.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of video thumbnails with two cursors marking a range of 0..max (milliseconds). Mask mode
 * 1 shades what lies outside the range (kept part inside), mode 0 shades the range (removed part).
 * Dragging a cursor reports the new value with fromUser true; the left cursor stays left of the
 * right one.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangeListener {
        default void onLeftRangeChanged(RangeSeekBar seekBar, long value, boolean fromUser) {
        }

        default void onRightRangeChanged(RangeSeekBar seekBar, long value, boolean fromUser) {
        }

        default void onLeftCursorChanged(RangeSeekBar seekBar, long value, boolean fromUser) {
        }

        default void onRightCursorChanged(RangeSeekBar seekBar, long value, boolean fromUser) {
        }
    }

    public interface OnInteractionListener {
        void onInteraction();
    }

    private final List<Bitmap> thumbnails = new ArrayList<>();
    private final Paint paint = new Paint();
    private final Rect dst = new Rect();
    /**
     * The top of the value range. setMax keeps it at least 1, so valueToX and xToValue never
     * divide by zero.
     */
    private int max = 100;
    private int left;
    private int right = 100;
    private int maskMode = 1;
    /**
     * Which cursor is being dragged: 0 none, 1 left, 2 right. It is set on ACTION_DOWN and cleared
     * on up or cancel.
     */
    private int dragging;
    private OnRangeChangeListener rangeListener;
    private OnInteractionListener interactionListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        // Cursors are only clamped down to the new max, never moved up. With right at 100,
        // setMax(50) gives right 50, and left <= right still holds because both share the same
        // bound.
        this.max = Math.max(1, max);
        left = Math.min(left, this.max);
        right = Math.min(right, this.max);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setRange(long start, long end) {
        // start is clamped first, then end is clamped to at least left. With max 1000,
        // setRange(500, 200) gives left 500 and right 500. No listener is called.
        left = (int) Math.max(0, Math.min(start, max));
        right = (int) Math.max(left, Math.min(end, max));
        invalidate();
    }

    public int getLeftCursorValue() {
        return left;
    }

    public int getRightCursorValue() {
        return right;
    }

    public int getLeftCursorX() {
        return valueToX(left);
    }

    public void setMaskMode(int mode) {
        maskMode = mode;
        invalidate();
    }

    public void setOnRangeChangeListener(OnRangeChangeListener l) {
        rangeListener = l;
    }

    public void setInteraction(OnInteractionListener l) {
        interactionListener = l;
    }

    public void addThumbnail(Bitmap bitmap) {
        if (bitmap != null) {
            thumbnails.add(bitmap);
            postInvalidate();
        }
    }

    public void setThumbnail(Bitmap bitmap) {
        addThumbnail(bitmap);
    }

    public void clearThumbnails() {
        thumbnails.clear();
        postInvalidate();
    }

    /** Drops the thumbnails and selects the whole length again. */
    public void reset() {
        clearThumbnails();
        left = 0;
        // No listener hears of the restored range. The redraw posted by clearThumbnails picks up
        // the new cursor values.
        right = max;
    }

    private int valueToX(int value) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The long product avoids int overflow. A width of 1080 times a value of 3,000,000 ms
        // gives 3.24e9, which is past the int limit.
        return getPaddingLeft() + (int) ((long) width * value / max);
    }

    private int xToValue(float x) {
        // The width is at least 1, so touches before layout do not divide by zero, and x positions
        // in the padding clamp to 0 or max. For example, with left padding 20, a content width of
        // 960 and max 1000, x = 500 gives 480 * 1000 / 960 = 500.
        int width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        long value = (long) ((x - getPaddingLeft()) * max / width);
        return (int) Math.max(0, Math.min(max, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int value = xToValue(event.getX());
                // Ties go to the left cursor, so when both cursors share a value a press there
                // always drags the left one.
                dragging = Math.abs(value - left) <= Math.abs(value - right) ? 1 : 2;
                if (interactionListener != null) {
                    interactionListener.onInteraction();
                }
                // Returning true claims the gesture, so the later MOVE and UP events reach this
                // view.
                notifyContainerDrag(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveCursor(xToValue(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position comes from the up or cancel event's own x before the drag
                // ends.
                moveCursor(xToValue(event.getX()));
                dragging = 0;
                notifyContainerDrag(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveCursor(int value) {
        if (dragging == 1) {
            // The left cursor cannot pass the right one: with right at 400, a drag to 600 leaves
            // left at 400. The range and cursor callbacks both get that clamped value with
            // fromUser true.
            left = Math.min(value, right);
            if (rangeListener != null) {
                rangeListener.onLeftRangeChanged(this, left, true);
                rangeListener.onLeftCursorChanged(this, left, true);
            }
            notifyContainerCursor(true, left);
        } else if (dragging == 2) {
            right = Math.max(value, left);
            if (rangeListener != null) {
                rangeListener.onRightRangeChanged(this, right, true);
                rangeListener.onRightCursorChanged(this, right, true);
            }
            notifyContainerCursor(false, right);
        }
        invalidate();
    }

    private void notifyContainerDrag(boolean dragging) {
        ViewParent parent = getParent();
        // Only a direct parent of type RangeSeekBarContainer is told. Inside any other parent
        // these notifications are dropped.
        if (parent instanceof RangeSeekBarContainer) {
            ((RangeSeekBarContainer) parent).onDragStateChanged(dragging);
        }
    }

    private void notifyContainerCursor(boolean isLeft, int value) {
        ViewParent parent = getParent();
        if (parent instanceof RangeSeekBarContainer) {
            ((RangeSeekBarContainer) parent).onCursorChanged(this, isLeft, value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = thumbnails.size();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < count; i++) {
            // Thumbnails split the content width evenly, and slot i spans width*i/count to
            // width*(i+1)/count, so integer rounding leaves no gaps. Three thumbnails over 100 px
            // span 0-33, 33-66 and 66-100. Each bitmap is stretched to its slot and the full
            // height.
            dst.set(getPaddingLeft() + width * i / count, 0, getPaddingLeft() + width * (i + 1) / count, getHeight());
            canvas.drawBitmap(thumbnails.get(i), null, dst, null);
        }
        int lx = valueToX(left);
        int rx = valueToX(right);
        paint.setColor(0x99000000);
        // Mode 1 shades from the left padding to the left cursor and from the right cursor to the
        // right padding. Any other value shades the span between the cursors.
        if (maskMode == 1) {
            canvas.drawRect(getPaddingLeft(), 0, lx, getHeight(), paint);
            canvas.drawRect(rx, 0, getWidth() - getPaddingRight(), getHeight(), paint);
        } else {
            canvas.drawRect(lx, 0, rx, getHeight(), paint);
        }
        paint.setColor(0xFFF27128);
        // Each cursor is an 8 px bar centred on its x.
        canvas.drawRect(lx - 4, 0, lx + 4, getHeight(), paint);
        canvas.drawRect(rx - 4, 0, rx + 4, getHeight(), paint);
    }
}
