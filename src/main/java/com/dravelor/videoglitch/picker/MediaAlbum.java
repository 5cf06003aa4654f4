package com.dravelor.videoglitch.picker;

import java.util.List;

/**
 * A group of picker files: all of them, or one folder's.
 */
public class MediaAlbum {
    public final String name;
    public final List<MediaFileInfo> files;

    public MediaAlbum(String name, List<MediaFileInfo> files) {
        this.name = name;
        this.files = files;
    }
}
