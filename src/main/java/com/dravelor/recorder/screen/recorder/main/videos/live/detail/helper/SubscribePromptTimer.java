package com.dravelor.recorder.screen.recorder.main.videos.live.detail.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the subscribe prompt once, a while after playback starts, unless stopped first.
 */
public class SubscribePromptTimer {
    static final long DELAY_MS = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;

    public void start(Runnable task) {
        stop();
        this.task = task;
        handler.postDelayed(task, DELAY_MS);
    }

    public void stop() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }
}
