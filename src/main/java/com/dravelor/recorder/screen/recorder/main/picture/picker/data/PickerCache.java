package com.dravelor.recorder.screen.recorder.main.picture.picker.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The media the picker has listed, kept while the app runs; clear() empties it when the app shuts
 * its services down.
 */
public class PickerCache {
    private static final List<String> paths = new ArrayList<>();

    public static synchronized void put(List<String> list) {
        paths.clear();
        paths.addAll(list);
    }

    public static synchronized void clear() {
        paths.clear();
    }
}
