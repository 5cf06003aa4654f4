/*
 * Lets the user choose which stretch of a music file, as long as the video, goes with the video.
 * show prepares a MediaPlayer synchronously and builds the dialog in code; if the file can't be
 * opened, it shows a toast and no dialog appears. The seek bar counts 100 ms steps of start
 * offset, and releasing a drag plays from the chosen point. OK, Cancel and back all end in
 * release, which frees the player and closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.videoglitch.edit.bean.AudioCutterBean;

/**
 * Crops the music to the video's length: a dialog with a bar that picks where in the track the
 * music starts (the part as long as the video follows), playing from there; OK hands the cropped
 * music to the callback.
 */
public class AudioCropTask {
    public interface Callback {
        void onAudioSelected(AudioCutterBean audio);
    }

    private final Activity activity;
    private final long videoDurationMs;
    private final String path;
    private final Callback callback;
    private MediaPlayer player;
    private AlertDialog dialog;
    private SeekBar startBar;

    public AudioCropTask(Activity activity, long videoDurationMs, String path, Callback callback) {
        this.activity = activity;
        this.videoDurationMs = videoDurationMs;
        this.path = path;
        this.callback = callback;
    }

    public void show() {
        final long musicMs;
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            // Synchronous prepare blocks until the file is read. A missing or unsupported file
            // throws into the catch.
            player.prepare();
            musicMs = player.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            // Frees the partly set-up player so a failed show leaves nothing open.
            release();
            ToastHelper.show(R.string.open_video_failed_hint);
            return;
        }
        final TextView startText = new TextView(activity);
        startBar = new SeekBar(activity);
        // Counts the start offsets that still leave a full video's length of music: 60 000 ms of
        // music and a 15 000 ms video give 45 000 / 100 = 450 steps. Music shorter than the video
        // gives 0, so the start stays at 0.
        startBar.setMax((int) Math.max(0, (musicMs - videoDurationMs) / 100));
        startText.setText(LocaleUtils.formatTime(0, true));
        startBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 123 is shown as 12 300 ms.
                startText.setText(LocaleUtils.formatTime(progress * 100L, true));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking only when the finger lifts avoids restarting playback on every step of a
                // drag.
                player.seekTo(seekBar.getProgress() * 100);
                player.start();
            }
        });
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(startText);
        layout.addView(startBar);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(FileUtils.getFileName(path))
                .setView(layout)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    AudioCutterBean audio = new AudioCutterBean(path);
                    long start = startBar.getProgress() * 100L;
                    // The end is capped by the music's length: music of 10 000 ms, a 30 000 ms
                    // video and start 0 give the range 0..10 000.
                    audio.setRange(start, Math.min(musicMs, start + videoDurationMs));
                    // The preview player is freed before the callback runs, so it is no longer
                    // playing when the caller takes over.
                    release();
                    callback.onAudioSelected(audio);
                })
                .setNegativeButton(R.string.cancel, (d, which) -> release())
                .setOnCancelListener(d -> release())
                .show();
        // Plays from the track's start, which matches the bar's initial 0.
        player.start();
    }

    public boolean isShowing() {
        // False before show and after a show that failed to open the file.
        return dialog != null && dialog.isShowing();
    }

    public void pause() {
        // After release the player is null, so pausing then does nothing.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
