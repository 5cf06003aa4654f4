/*
 * Polls through a main-thread Handler. Each poll fetches the video in the background with
 * ThreadUtils and hands the count to the listener on the UI thread. It then posts back to the
 * handler to schedule the next poll INTERVAL_MS later. started gates both the delivery and the
 * rescheduling. generation lets stop() keep a fetch already in flight from rescheduling, so a
 * quick stop then start does not leave two polling loops.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.detail.helper;

import android.os.Handler;
import android.os.Looper;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.YoutubeApi;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;
import com.google.gson.JsonObject;

/**
 * Reads a video's audience from YouTube every few seconds while started: the viewers watching now
 * while it is live, else its view count. Reports on the main thread.
 */
public class ViewerCountTracker {
    static final long INTERVAL_MS = 10000;

    public interface ViewerCountListener {
        void onViewerCountChanged(String countString, boolean isLive);
    }

    private final String videoId;
    private ViewerCountListener listener;
    private boolean started;
    /**
     * Bumped by each stop(); a fetch carries the value it started with and reschedules only if the
     * value still matches.
     */
    private int generation;
    private final Runnable poll = this::poll;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ViewerCountTracker(String videoId) {
        this.videoId = videoId;
    }

    public void setListener(ViewerCountListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!started) {
            started = true;
            // The first poll runs at once; later ones come from the delayed posts.
            poll();
        }
    }

    public void stop() {
        started = false;
        generation++;
        handler.removeCallbacks(poll);
    }

    public void release() {
        stop();
        listener = null;
    }

    private void poll() {
        if (!started) {
            return;
        }
        final int gen = generation;
        ThreadUtils.runOnBackground(() -> {
            try {
                JsonObject video = YoutubeApi.call("youtube/v3/videos?id=" + videoId, null);
                // A live video reports the "viewers" field, others "viewCount"; a missing field
                // shows as "0".
                boolean live = video.has("live") && video.get("live").getAsBoolean();
                String key = live ? "viewers" : "viewCount";
                String count = video.has(key) ? video.get(key).getAsString() : "0";
                ThreadUtils.runOnUiThread(() -> {
                    if (started && listener != null) {
                        listener.onViewerCountChanged(count, live);
                    }
                });
            } catch (Exception e) {
                // Tried again at the next interval.
            }
            // Reached whether the fetch succeeded or threw, so the loop goes on after errors.
            handler.post(() -> {
                if (started && gen == generation) {
                    handler.postDelayed(poll, INTERVAL_MS);
                }
            });
        });
    }
}
