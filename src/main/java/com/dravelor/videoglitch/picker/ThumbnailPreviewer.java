/*
 * Plays one audio file at a time with a single MediaPlayer and keeps the list rows in step with
 * it. show tags each row's picture with its file. onClick reads that tag and toggles or switches
 * playback, then reports the previous and new file to the ClickListener so their rows can be bound
 * again through show. A repeating main-thread tick drives the progress bar of the row bound for
 * the current file. release frees the player and forgets the current file.
 */
package com.dravelor.videoglitch.picker;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.widget.BarView;
import com.dravelor.recorder.audio.videoeditor.widget.ProgressView;

/**
 * Plays audio rows of the picker: a tap on a row's picture plays that file (a second tap pauses);
 * the playing row shows the pause icon, its bars moving and its progress.
 */
public class ThumbnailPreviewer {
    public interface ClickListener {
        void onPreviewChanged(MediaFileInfo last, MediaFileInfo current);
    }

    private final ClickListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private MediaFileInfo current;
    /**
     * The progress bar of the row last bound for the current file; rows of other files never
     * replace it.
     */
    private ProgressView progressView;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying() && progressView != null) {
                // Fraction of the track played, e.g. 30000 of 120000 ms gives 0.25; Math.max(1,
                // ...) keeps a zero duration from dividing by zero.
                progressView.setProgress((float) player.getCurrentPosition() / Math.max(1, player.getDuration()));
                // Reschedules every 200 ms only while playing, so a pause or stop ends the loop
                // until it is posted again.
                handler.postDelayed(this, 200);
            }
        }
    };

    public ThumbnailPreviewer(ClickListener listener) {
        this.listener = listener;
    }

    /** Binds a row: its picture is tagged with its file, and the playing row shows its state. */
    public void show(ImageView playView, ImageView thumbView, BarView barView, ProgressView progress, MediaFileInfo item) {
        // onClick reads this tag back to find which file was tapped.
        thumbView.setTag(R.id.tagID_obj, item);
        // Identity comparison: only the very object that onClick stored counts as current.
        boolean playing = item == current && player != null && player.isPlaying();
        playView.setImageResource(playing ? R.drawable.ic_edit_pause : R.drawable.ic_edit_play);
        if (barView != null) {
            barView.setRunning(playing);
        }
        if (progress != null) {
            progress.setVisibility(item == current ? View.VISIBLE : View.GONE);
            if (item == current) {
                // Recycled rows are bound again here, which keeps tick pointed at the view now
                // showing the current file.
                progressView = progress;
            }
        }
    }

    public void onClick(View thumbView) {
        if (thumbView == null || !(thumbView.getTag(R.id.tagID_obj) instanceof MediaFileInfo)) {
            return;
        }
        MediaFileInfo item = (MediaFileInfo) thumbView.getTag(R.id.tagID_obj);
        MediaFileInfo last = current;
        // Tapping the current file toggles pause and resume on the same player instead of loading
        // the file again.
        if (item == current && player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
                // Restarts the tick loop, which stopped itself when playback paused.
                handler.post(tick);
            }
        } else {
            // Stops any other file first; this clears current, so a failed load leaves nothing
            // current.
            release();
            try {
                player = new MediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // At the end of the track current is unchanged, so the listener is told to
                        // bind that one row again.
                        listener.onPreviewChanged(current, current);
                    }
                });
                player.setDataSource(item.getPath());
                // prepare is synchronous and runs on the calling thread before start.
                player.prepare();
                player.start();
                // current is set only after start succeeds.
                current = item;
                handler.post(tick);
            } catch (Exception e) {
                e.printStackTrace();
                release();
            }
        }
        // last may equal current when toggling, or be null on a first play.
        listener.onPreviewChanged(last, current);
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            listener.onPreviewChanged(current, current);
        }
    }

    public void release() {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
        current = null;
    }
}
