/*
 * Builds a dialog with a speed bar that indexes SPEEDS and two bars of 100 ms steps counted from
 * the start range's min; moving any bar keeps start at or before end and refreshes a label. OK
 * sets confirmed, reports the speed and times, then dismisses. The dismiss listener reports a
 * cancel only while confirmed is unset, so the cancel button and any other dismiss both end in
 * onCancel.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.speed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.RangeSeekBarContainer;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;

import java.util.Locale;

/**
 * Asks a snippet's speed (0.25x to 4x) and its start and end within the free bounds (ms, in
 * steps of 100). Confirm hands them on; cancel or closing the dialog cancels.
 */
public class SpeedDialog extends CustomDialog {
    /**
     * Bar index to speed; the speed bar's max is the last index, 5.
     */
    static final float[] SPEEDS = {0.25f, 0.5f, 1f, 1.5f, 2f, 4f};

    public interface SpeedDialogListener {
        void onConfirm(float speed, long leftValue, long rightValue);

        void onCancel();
    }

    private final SeekBar speedBar;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private final TextView label;
    /**
     * min is added to both time bars' steps; max is only passed to the label's time formatting.
     */
    private long min;
    private long max;
    private SpeedDialogListener listener;
    /**
     * Set before dismiss so the dismiss listener can tell confirm from cancel; nothing clears it
     * again.
     */
    private boolean confirmed;

    public SpeedDialog(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        label = new TextView(context);
        content.addView(label);
        speedBar = new SeekBar(context);
        speedBar.setMax(SPEEDS.length - 1);
        // Index 3, so the bar starts at 1.5x until setSpeed picks another.
        speedBar.setProgress(3);
        content.addView(speedBar);
        startBar = new SeekBar(context);
        content.addView(startBar);
        endBar = new SeekBar(context);
        content.addView(endBar);
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Start never passes end; a move of the speed bar matches neither branch and only
                // refreshes the label.
                if (seekBar == startBar && progress > endBar.getProgress()) {
                    endBar.setProgress(progress);
                } else if (seekBar == endBar && progress < startBar.getProgress()) {
                    startBar.setProgress(progress);
                }
                updateLabel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        speedBar.setOnSeekBarChangeListener(update);
        startBar.setOnSeekBarChangeListener(update);
        endBar.setOnSeekBarChangeListener(update);
        setCustomView(content);
        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmed = true;
                if (listener != null) {
                    // Times from steps: min 10,000, start step 5 and end step 42 give 10,500 and
                    // 14,200.
                    listener.onConfirm(getSpeed(), min + startBar.getProgress() * 100L, min + endBar.getProgress() * 100L);
                }
                dismiss();
            }
        });
        setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Skipped after OK, which has already reported; onDismiss runs after onConfirm.
                if (!confirmed && listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    private void updateLabel() {
        long start = min + startBar.getProgress() * 100L;
        long end = min + endBar.getProgress() * 100L;
        // The speed prints as the float's own string, as in 0.25x or 4.0x.
        label.setText(String.format(Locale.US, "%sx  %s - %s", getSpeed(),
                RangeSeekBarContainer.formatTime(start, max), RangeSeekBarContainer.formatTime(end, max)));
    }

    public void setStartRange(long min, long max, long value) {
        this.min = min;
        this.max = max;
        // Truncating: min 1,000 and max 9,050 give 80 steps, and value 2,550 gives step 15.
        startBar.setMax((int) ((max - min) / 100));
        startBar.setProgress((int) ((value - min) / 100));
    }

    public void setEndRange(long min, long max, long value) {
        // Same step count and position as the start bar, but from this range; its min is not
        // stored.
        endBar.setMax((int) ((max - min) / 100));
        endBar.setProgress((int) ((value - min) / 100));
    }

    public void setSpeed(float speed) {
        for (int i = 0; i < SPEEDS.length; i++) {
            // Needs an exact float match; a speed not in SPEEDS leaves the bar where it was.
            if (SPEEDS[i] == speed) {
                speedBar.setProgress(i);
            }
        }
    }

    public float getSpeed() {
        // The bar's max is SPEEDS.length - 1, so its progress is always a valid index.
        return SPEEDS[speedBar.getProgress()];
    }

    public void setListener(SpeedDialogListener listener) {
        this.listener = listener;
    }
}
