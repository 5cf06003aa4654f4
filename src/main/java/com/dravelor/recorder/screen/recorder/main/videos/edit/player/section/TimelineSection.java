package com.dravelor.recorder.screen.recorder.main.videos.edit.player.section;

import android.os.SystemClock;

/**
 * A stretch of the edit's timeline that is not the video (the intro before it, the outro after
 * it): its length, and its own clock while it plays, in ms.
 */
public class TimelineSection {
    private final int duration;
    private int position;
    private long startedAt = -1;

    public TimelineSection(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void start() {
        if (startedAt < 0 && position < duration) {
            startedAt = SystemClock.uptimeMillis() - position;
        }
    }

    public void pause() {
        position = getProgress();
        startedAt = -1;
    }

    public boolean isPlaying() {
        return startedAt >= 0 && getProgress() < duration;
    }

    public void seekTo(int position) {
        this.position = Math.max(0, Math.min(duration, position));
        if (startedAt >= 0) {
            startedAt = SystemClock.uptimeMillis() - this.position;
        }
    }

    public int getProgress() {
        if (startedAt < 0) {
            return position;
        }
        return (int) Math.min(duration, SystemClock.uptimeMillis() - startedAt);
    }
}
