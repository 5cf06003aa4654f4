/*
 * Relays a child RangeSeekBar's drag and cursor events to one OnContainerListener and refreshes
 * two optional text views with the left cursor's time and the selected length. The seek bar calls
 * onDragStateChanged and onCursorChanged on its parent directly, so these methods run only when
 * the bar is this layout's direct child.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;

import java.util.Locale;

/**
 * Holds a RangeSeekBar and shows the cursors' times in its left and centre texts (those it
 * has); tells its listener about drags and cursor moves.
 */
public class RangeSeekBarContainer extends LinearLayout {

    public interface OnContainerListener {
        default void onContainerTouch(boolean touching) {
        }

        default void onContainerChange(boolean change, int type) {
        }

        default void onDragStateChanged(boolean isDragging) {
        }

        default void onCursorChanged(boolean isLeft, int value) {
        }
    }

    private OnContainerListener listener;

    public RangeSeekBarContainer(Context context) {
        this(context, null);
    }

    public RangeSeekBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so the seek bar and its texts stack.
        setOrientation(VERTICAL);
    }

    public void setRangeSeekBarContainerListener(OnContainerListener l) {
        listener = l;
    }

    /**
     * Each drag start and end is reported twice, through onContainerTouch and onDragStateChanged,
     * with the same flag.
     */
    void onDragStateChanged(boolean dragging) {
        if (listener != null) {
            listener.onContainerTouch(dragging);
            listener.onDragStateChanged(dragging);
        }
    }

    void onCursorChanged(RangeSeekBar seekBar, boolean isLeft, int value) {
        int max = seekBar.getMax();
        // The texts read both cursors from the bar, not from value, so they show the current
        // range. The centre text shows its length: left 2000 and right 7500 give "0:05.5". Passing
        // max switches the format to hours when the bar spans an hour or more.
        setText(R.id.rangebar_container_lefttext, formatTime(seekBar.getLeftCursorValue(), max));
        setText(R.id.rangebar_container_centertext,
                formatTime(seekBar.getRightCursorValue() - seekBar.getLeftCursorValue(), max));
        if (listener != null) {
            // The type is 0 for the left cursor and 1 for the right one.
            listener.onContainerChange(true, isLeft ? 0 : 1);
            listener.onCursorChanged(isLeft, value);
        }
    }

    private void setText(int id, String text) {
        // findViewById searches this layout's subtree, and an absent view is skipped, so either
        // text may be left out.
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * Milliseconds as "m:ss.t"; with an hour or more in the total length as "h:mm:ss.t".
     * For 65300 of 90000: "1:05.3".
     */
    public static String formatTime(long time, long duration) {
        // Tenths are truncated, not rounded: 65399 gives "1:05.3". With an hour-long duration,
        // 3725400 gives seconds 3725 and "1:02:05.4".
        long tenths = time / 100 % 10;
        long seconds = time / 1000;
        if (duration >= 3600000L) {
            return String.format(Locale.US, "%d:%02d:%02d.%d", seconds / 3600, seconds / 60 % 60, seconds % 60, tenths);
        }
        return String.format(Locale.US, "%d:%02d.%d", seconds / 60, seconds % 60, tenths);
    }
}
