/*
 * Holds playlists in a static map under keys counted up from 1, so only the key needs to travel.
 * Each method is synchronized on the class, and an entry stays until remove is called.
 */
package com.dravelor.recorder.screen.recorder.main.videos.youtube;

import com.dravelor.recorder.screen.recorder.main.videos.feed.FeedVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Playlists handed to the player by key (an intent cannot carry them).
 */
public class PlaylistCache {
    private static final Map<Long, ArrayList<FeedVideo>> playlists = new HashMap<>();
    private static long nextKey = 1;

    public static synchronized long put(ArrayList<FeedVideo> playlist) {
        playlists.put(nextKey, playlist);
        // Post-increment returns the key just used, so the first put gives 1 and the next gives 2.
        return nextKey++;
    }

    public static synchronized ArrayList<FeedVideo> get(long key) {
        return playlists.get(key);
    }

    public static synchronized void remove(long key) {
        playlists.remove(key);
    }
}
