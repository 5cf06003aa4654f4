package com.dravelor.recorder.audio.videoeditor.module.share;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * An app activity that takes a shared file. Ordered by the last share time (latest first), then
 * by priority (lower first).
 */
public class ShareTarget implements Comparable<ShareTarget> {
    public String packageName;
    public String activityName;
    public String label;
    public String appName;
    public Drawable icon;
    public long lastShareTime;
    public int priority;

    @Override
    public int compareTo(@NonNull ShareTarget other) {
        if (lastShareTime != other.lastShareTime) {
            return lastShareTime > other.lastShareTime ? -1 : 1;
        }
        return Integer.compare(priority, other.priority);
    }
}
