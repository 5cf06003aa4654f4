package com.dravelor.videoglitch.picker;

import java.io.File;

import unnamed.LocaleUtils;

/**
 * A file the picker lists: its path and name, type (1 video, 2 photo, 3 audio), length (ms, for
 * video and audio), size and when it was changed.
 */
public class MediaFileInfo {
    private final String path;
    private final int type;
    private final long durationMs;
    public final long fileSize;
    public final long modified;

    public MediaFileInfo(String path, int type, long durationMs) {
        this.path = path;
        this.type = type;
        this.durationMs = durationMs;
        File file = new File(path);
        fileSize = file.length();
        modified = file.lastModified();
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return new File(path).getName();
    }

    public int getType() {
        return type;
    }

    public long getDurationMs() {
        return durationMs;
    }

    /** The length as shown on the cells ("mm:ss"). */
    public String getDuration() {
        return LocaleUtils.formatTime(durationMs, false);
    }
}
