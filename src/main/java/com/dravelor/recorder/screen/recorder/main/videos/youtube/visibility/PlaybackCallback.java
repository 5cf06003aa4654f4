package com.dravelor.recorder.screen.recorder.main.videos.youtube.visibility;

import android.os.Handler;
import android.os.Looper;

/**
 * Shows the player's controls on interaction and, with auto hide, hides them again after three
 * seconds without one.
 */
public abstract class PlaybackCallback extends Handler {
    private static final long HIDE_DELAY = 3000;
    private boolean autoHide;

    public PlaybackCallback() {
        super(Looper.getMainLooper());
    }

    /** Shows the controls; true when they could be shown. */
    public abstract boolean onEnterFullscreen();

    /** Hides the controls; true when they could be hidden. */
    public abstract boolean onExitFullscreen();

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    public void startVisibilityTimer() {
        removeCallbacksAndMessages(null);
        onEnterFullscreen();
        if (autoHide) {
            postDelayed(this::onExitFullscreen, HIDE_DELAY);
        }
    }

    public void refreshVisibility() {
        startVisibilityTimer();
    }

    public void stopVisibilityTimer() {
        removeCallbacksAndMessages(null);
    }
}
