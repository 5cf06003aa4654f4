package com.dravelor.recorder.screen.recorder.main.picture.picker.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Path lists handed to the preview screen under a key, so a long list need not travel in the
 * intent.
 */
public class PathListCache {
    private static final Map<String, ArrayList<String>> lists = new HashMap<>();
    private static int lastKey;

    public static synchronized String put(ArrayList<String> paths) {
        String key = String.valueOf(++lastKey);
        lists.put(key, new ArrayList<>(paths));
        return key;
    }

    public static synchronized ArrayList<String> get(String key) {
        return lists.get(key);
    }

    public static synchronized void remove(String key) {
        lists.remove(key);
    }
}
