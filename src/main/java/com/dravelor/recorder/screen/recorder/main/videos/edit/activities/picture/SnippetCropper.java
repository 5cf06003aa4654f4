/*
 * Holds a snippet's start and end as two seek bars of 100 ms steps, each offset from the min given
 * to setStartRange or setEndRange, and reports both on OK; any dismiss then reports the close.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.picture;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dravelor.recorder.screen.recorder.ui.CustomDialog;

/**
 * Asks a picture snippet's start and end within bounds (ms, in steps of 100).
 */
public class SnippetCropper extends CustomDialog {

    public interface CropListener {
        void onCropChanged(long fixedStart, long moveEndTo);

        void onCropDismissed();
    }

    private final SeekBar startBar;
    private final SeekBar endBar;
    /**
     * Ms added to the start bar's steps; endMin does the same for the end bar.
     */
    private long min;
    private long endMin;
    private CropListener listener;

    public SnippetCropper(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        startBar = new SeekBar(context);
        endBar = new SeekBar(context);
        content.addView(startBar);
        content.addView(endBar);
        setCustomView(content);
        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Steps back to ms: with min 2,000, step 14 gives 3,400.
                    long start = min + startBar.getProgress() * 100L;
                    // The end is raised to the start when its bar lies earlier, so the reported
                    // range never runs backwards.
                    listener.onCropChanged(start, Math.max(start, endMin + endBar.getProgress() * 100L));
                }
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    // Also runs after OK, since dismiss follows onCropChanged.
                    listener.onCropDismissed();
                }
            }
        });
    }

    public void setStartRange(long min, long max, long value) {
        this.min = min;
        // Counts 100 ms steps, truncating: min 2,000, max 8,000 and value 3,450 give a max of 60
        // and step 14.
        startBar.setMax((int) ((max - min) / 100));
        startBar.setProgress((int) ((value - min) / 100));
    }

    public void setEndRange(long min, long max, long value) {
        this.endMin = min;
        endBar.setMax((int) ((max - min) / 100));
        endBar.setProgress((int) ((value - min) / 100));
    }

    public void setCropListener(CropListener listener) {
        this.listener = listener;
    }
}
