/*
 * Shows a single seek bar holding the video's volume in hundredths, reporting each change as a
 * fraction and confirming on OK.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.music;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dravelor.recorder.screen.recorder.ui.CustomDialog;

/**
 * Sets the video's own sound volume (0 to 1): each move is handed on, confirm ends it.
 */
public class VolumeDialog extends CustomDialog {

    public interface OnVolumeListener {
        void onVolumeChanged(float volume);

        void onVolumeConfirmed();

        void onError();
    }

    final SeekBar volumeBar;

    public VolumeDialog(Context context, ViewGroup container, float volume, final OnVolumeListener listener) {
        super(context);
        volumeBar = new SeekBar(context);
        volumeBar.setMax(100);
        volumeBar.setProgress(Math.round(volume * 100));
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Called for every change, including ones made in code, so the listener can apply
                // the volume live; step 35 gives 0.35.
                listener.onVolumeChanged(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        setCustomView(volumeBar);
        // The only button; closing the dialog any other way skips onVolumeConfirmed, though each
        // change was already reported.
        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onVolumeConfirmed();
                dismiss();
            }
        });
    }
}
