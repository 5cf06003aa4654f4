package com.dravelor.videocore.bean;

/**
 * The kept range over the joined clips, in milliseconds from the start of the first clip.
 */
public class MultiVideoTrimInfo {
    public final long startMs;
    public final long endMs;

    public MultiVideoTrimInfo(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
