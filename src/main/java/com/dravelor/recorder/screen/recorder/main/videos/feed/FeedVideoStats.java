/*
 * Keeps a running total of watched seconds per feed video in a private SharedPreferences file,
 * keyed by the video id as a string.
 */
package com.dravelor.recorder.screen.recorder.main.videos.feed;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * How long each feed video was watched, in seconds, added up.
 */
public class FeedVideoStats {
    public static void recordPlayDuration(int videoId, long seconds) {
        android.content.SharedPreferences prefs = DuRecorderApplication.getAppContext()
                .getSharedPreferences("feed_video_stats", Context.MODE_PRIVATE);
        // apply() updates the in-memory values at once, so quick repeated calls still add up.
        prefs.edit().putLong(String.valueOf(videoId), prefs.getLong(String.valueOf(videoId), 0) + seconds).apply();
    }
}
