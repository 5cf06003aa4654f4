/*
 * A single shared instance answers two things about the YouTube live. The share link is read from
 * LiveConfig's store rather than its own. A cover-set flag is kept in the "youtube_account"
 * preferences, written with apply() and false by default.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;

/**
 * The YouTube live's share link and whether a cover was set.
 */
public class YoutubeLivePrefs {
    /**
     * Created eagerly when the class loads and shared by every caller, though it holds no state of
     * its own.
     */
    private static final YoutubeLivePrefs instance = new YoutubeLivePrefs();

    public static YoutubeLivePrefs getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("youtube_account", Context.MODE_PRIVATE);
    }

    public String getShareLink() {
        // ShareLinkLoader writes this after a successful lookup; it is null until then.
        return LiveConfig.getShareLink();
    }

    public void setCoverSet(boolean set) {
        prefs().edit().putBoolean("cover_set", set).apply();
    }

    public boolean isCoverSet() {
        return prefs().getBoolean("cover_set", false);
    }
}
