/*
 * Shows a two-row single-choice alert dialog and stores the pick as the boolean
 * "BasicScreenRecorderMode", then tells the listener. The checked row comes from that stored
 * value, or from the app's audio-only flag when nothing has been stored yet. Each show() builds a
 * new dialog and keeps it so that isShowing() can answer.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import unnamed.PreferenceUtils;

/**
 * Picks the recording mode: the standard recorder or the performance (basic) recorder, stored as
 * "BasicScreenRecorderMode".
 */
public class RecordModeDialog {
    public interface RecordModeListener {
        void onRecordModeChanged(boolean isRecordModeChange);
    }

    private final Context context;
    private RecordModeListener listener;
    /**
     * This field is null until the first show(), which is why isShowing() checks for null.
     */
    private AlertDialog dialog;

    public RecordModeDialog(Context context) {
        this.context = context;
    }

    public void setListener(RecordModeListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        // Before any choice is stored, the mode defaults to basic when the app is audio-only.
        boolean basic = PreferenceUtils.getPreferences(context).getBoolean("BasicScreenRecorderMode",
                MyApplication.getInstance().isAudioOnly());
        dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(context.getResources().getStringArray(R.array.editor_record_mode_options),
                        basic ? 1 : 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // Row 1 means basic mode, and any other row means standard.
                                boolean basicMode = which == 1;
                                PreferenceUtils.getPreferences(context).edit()
                                        .putBoolean("BasicScreenRecorderMode", basicMode).apply();
                                // The dialog is closed before the listener runs. The listener is
                                // optional, so a null listener only skips the call.
                                d.dismiss();
                                if (listener != null) {
                                    listener.onRecordModeChanged(basicMode);
                                }
                            }
                        })
                .show();
    }
}
