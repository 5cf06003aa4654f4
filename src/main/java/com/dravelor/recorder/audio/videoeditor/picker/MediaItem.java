package com.dravelor.recorder.audio.videoeditor.picker;

import java.util.List;

/**
 * A named group of media files
 */
public class MediaItem {
    /**
     * Both fields are public and stay null until set.
     */
    public String name;

    //Media files
    public List<MediaFileInfo> files;
}
