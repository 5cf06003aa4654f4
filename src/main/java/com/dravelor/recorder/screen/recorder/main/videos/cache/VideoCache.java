package com.dravelor.recorder.screen.recorder.main.videos.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The recordings last listed by the videos tab, kept while the app runs; clear() empties it when
 * the app shuts its services down.
 */
public class VideoCache {
    private static final List<File> videos = new ArrayList<>();

    public static synchronized void put(List<File> files) {
        videos.clear();
        videos.addAll(files);
    }

    public static synchronized void clear() {
        videos.clear();
    }
}
