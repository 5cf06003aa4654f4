package com.dravelor.videocore.bean;

/**
 * One input file of an export and its length; the clips are played one after the other.
 */
public class ClipItem {
    public final String path;
    public final long durationMs;

    public ClipItem(String path, long durationMs) {
        this.path = path;
        this.durationMs = durationMs;
    }
}
