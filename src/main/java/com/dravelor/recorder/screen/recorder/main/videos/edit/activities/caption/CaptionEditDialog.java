/*
 * Builds a text field and two seek bars in code, and each bar counts 100 ms steps above a base
 * time. On OK, a non-empty trimmed text sets confirmed and reports the text and both times. Every
 * close goes through dismiss, and the dismiss listener reports onCancel unless confirmed was set.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.caption;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dravelor.recorder.screen.recorder.ui.CustomDialog;

/**
 * Asks a caption's text and its start and end within bounds (ms, in steps of 100). Confirm with
 * an empty text counts as cancel.
 */
public class CaptionEditDialog extends CustomDialog {

    public interface CaptionEditCallback {
        void onConfirm(String content, long startTime, long endTime);

        void onCancel();
    }

    private final EditText text;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private long min;
    private CaptionEditCallback callback;
    /**
     * Set only on a valid confirm, so the dismiss listener can tell a confirm from a cancel.
     */
    private boolean confirmed;

    public CaptionEditDialog(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        text = new EditText(context);
        content.addView(text);
        startBar = new SeekBar(context);
        endBar = new SeekBar(context);
        content.addView(startBar);
        content.addView(endBar);
        setCustomView(content);
        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String caption = text.getText().toString().trim();
                if (!caption.isEmpty() && callback != null) {
                    confirmed = true;
                    // Example: min 2000 and a start progress of 15 give 3500 ms. The end uses the
                    // same base min, and it is raised to the start if it would fall before it.
                    long start = min + startBar.getProgress() * 100L;
                    callback.onConfirm(caption, start, Math.max(start, min + endBar.getProgress() * 100L));
                }
                // Dismiss also runs when the text is empty, so the dismiss listener then reports
                // onCancel.
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!confirmed && callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void setTitleRes(int titleRes) {
        setTitle(getContext().getString(titleRes));
    }

    public void setContent(String content) {
        text.setText(content);
    }

    /**
     * Stores the base min that confirm reads, so call it before the user can confirm. Integer
     * division drops any remainder: min 0 and max 5050 give 50 steps, and the last 50 ms cannot be
     * chosen.
     */
    public void setStartRange(long min, long max, long value) {
        this.min = min;
        startBar.setMax((int) ((max - min) / 100));
        startBar.setProgress((int) ((value - min) / 100));
    }

    /**
     * Here min only sets the bar's scale and is not stored; on confirm, this bar's progress is
     * converted with the min stored by setStartRange.
     */
    public void setEndRange(long min, long max, long value) {
        endBar.setMax((int) ((max - min) / 100));
        endBar.setProgress((int) ((value - min) / 100));
    }

    public void setCallback(CaptionEditCallback callback) {
        this.callback = callback;
    }
}
