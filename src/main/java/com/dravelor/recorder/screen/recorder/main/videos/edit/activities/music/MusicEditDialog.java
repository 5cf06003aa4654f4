/*
 * Builds a dialog from plain views whose seek bars hold the music part in 100 ms steps and both
 * volumes in hundredths, and previews that part with an AudioPlayer timed by a main-thread
 * handler. Every bar move keeps start at or before end, refreshes the time label and, except for
 * the video volume, restarts the preview; a delayed task then ends or repeats it. Toggling repeat
 * is reported at once, confirm reports the rest, and any dismiss frees the player.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.music;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.player.audio.AudioPlayer;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.RangeSeekBarContainer;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;

/**
 * Edits a music track: its part of the music file (start and end, in steps of 100 ms), its
 * volume, the video's own volume (when the video has sound) and whether it repeats. The chosen
 * part plays while the dialog is open, stopping at its end or, with repeat, starting again. Confirm hands the values on; a music file that can't be
 * played is handed on as removed.
 */
public class MusicEditDialog extends CustomDialog {

    /**
     * Receives the dialog's results: onChanged on confirm, onLoopChanged on each repeat toggle,
     * and onRemove when the music file can't be prepared.
     */
    public interface OnMusicEditListener {
        void onChanged(float volume, float musicVolume, boolean repeat, Pair<Integer, Integer> progress);

        void onLoopChanged(boolean loop);

        void onRemove();
    }

    final SeekBar startBar;
    final SeekBar endBar;
    final SeekBar videoVolumeBar;
    final SeekBar musicVolumeBar;
    final CheckBox repeatBox;
    private final TextView label;
    private final AudioPlayer preview;
    private final OnMusicEditListener listener;
    private final int duration;
    /**
     * Main-looper handler that carries partEnd; each preview start drops any pending run before
     * posting a new one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs once the previewed part's length has passed. It replays only with repeat on and a part
     * longer than zero, since a zero-length part would be posted again with no delay, over and
     * over.
     */
    private final Runnable partEnd = new Runnable() {
        @Override
        public void run() {
            if (repeatBox.isChecked() && endBar.getProgress() > startBar.getProgress()) {
                playPreview();
            } else {
                preview.pause();
            }
        }
    };

    public MusicEditDialog(Context context, ViewGroup container, float volume, String videoPath, boolean hasAudioTrack,
                           int maxPreviewTime, EditData.MusicItem item, OnMusicEditListener listener) {
        super(context);
        this.listener = listener;
        preview = new AudioPlayer(item.path);
        // A failed prepare leaves duration 0, which show() treats as a file to remove. The bars
        // count 100 ms steps, so a 95,350 ms file gives a max of 953.
        duration = preview.prepare() ? preview.getDuration() : 0;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        label = new TextView(context);
        content.addView(label);
        startBar = new SeekBar(context);
        startBar.setMax(duration / 100);
        // Truncates to a step: a start of 12,345 ms shows as step 123.
        startBar.setProgress((int) (item.startTime / 100));
        content.addView(startBar);
        endBar = new SeekBar(context);
        endBar.setMax(duration / 100);
        // An end past the file's length is held to that length before converting.
        endBar.setProgress((int) (Math.min(item.endTime, duration) / 100));
        content.addView(endBar);
        musicVolumeBar = new SeekBar(context);
        musicVolumeBar.setMax(100);
        musicVolumeBar.setProgress(Math.round(item.volume * 100));
        content.addView(musicVolumeBar);
        videoVolumeBar = new SeekBar(context);
        videoVolumeBar.setMax(100);
        videoVolumeBar.setProgress(Math.round(volume * 100));
        // Hidden without an audio track, yet still read on confirm, so its value stays the volume
        // passed in.
        videoVolumeBar.setVisibility(hasAudioTrack ? View.VISIBLE : View.GONE);
        content.addView(videoVolumeBar);
        repeatBox = new CheckBox(context);
        repeatBox.setChecked(item.loop);
        repeatBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reported on every toggle, apart from confirm, so cancelling the dialog does not
                // undo it.
                MusicEditDialog.this.listener.onLoopChanged(isChecked);
            }
        });
        content.addView(repeatBox);
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps start at or before end by dragging the other bar along; that setProgress
                // re-enters this listener for the other bar, which then finds no conflict.
                if (seekBar == startBar && progress > endBar.getProgress()) {
                    endBar.setProgress(progress);
                } else if (seekBar == endBar && progress < startBar.getProgress()) {
                    startBar.setProgress(progress);
                }
                updateLabel();
                // The video volume has no preview, so moving it doesn't restart the music.
                if (seekBar != videoVolumeBar) {
                    playPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(update);
        endBar.setOnSeekBarChangeListener(update);
        musicVolumeBar.setOnSeekBarChangeListener(update);
        videoVolumeBar.setOnSeekBarChangeListener(update);
        updateLabel();
        setCustomView(content);
        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Turns steps back into ms and fractions: step 953 becomes 95,300 ms, and volume
                // step 80 becomes 0.8.
                MusicEditDialog.this.listener.onChanged(videoVolumeBar.getProgress() / 100f,
                        musicVolumeBar.getProgress() / 100f, repeatBox.isChecked(),
                        new Pair<>(startBar.getProgress() * 100, endBar.getProgress() * 100));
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
                // Both buttons end in dismiss, so this cancels the pending part end and frees the
                // player whichever way the dialog closes.
                handler.removeCallbacks(partEnd);
                preview.release();
            }
        });
    }

    private void updateLabel() {
        label.setText(RangeSeekBarContainer.formatTime(startBar.getProgress() * 100L, duration) + " - "
                + RangeSeekBarContainer.formatTime(endBar.getProgress() * 100L, duration));
    }

    private void playPreview() {
        // Bars set before the dialog shows don't start playback, and neither does a file with no
        // length.
        if (isShowing() && duration > 0) {
            preview.setVolume(musicVolumeBar.getProgress() / 100f);
            preview.playFrom(startBar.getProgress() * 100);
            handler.removeCallbacks(partEnd);
            // Schedules partEnd after the part's length: steps 20 to 55 play from 2,000 ms and end
            // after 3,500 ms.
            handler.postDelayed(partEnd, (endBar.getProgress() - startBar.getProgress()) * 100);
        }
    }

    @Override
    public void show() {
        // A file that couldn't be prepared is never shown: the player is freed and the listener is
        // told to remove the track.
        if (duration <= 0) {
            preview.release();
            listener.onRemove();
            return;
        }
        super.show();
        playPreview();
    }

    /**
     * Pauses without releasing the player, so a later bar move can play again.
     */
    public void stopPreview() {
        handler.removeCallbacks(partEnd);
        preview.pause();
    }
}
