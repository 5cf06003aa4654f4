/*
 * Lazily created singleton over the "youtube_remote_config" shared preferences. It only reads the
 * two switch keys, and each one defaults to true when the key is absent.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The YouTube pages' switches (live chat, subscriber count), kept in shared preferences; both are
 * on until switched off.
 */
public class YoutubeRemoteConfig {
    private static YoutubeRemoteConfig instance;
    private final SharedPreferences prefs;

    private YoutubeRemoteConfig() {
        prefs = DuRecorderApplication.getAppContext().getSharedPreferences("youtube_remote_config", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads making the first call at the same time cannot create two
     * instances.
     */
    public static synchronized YoutubeRemoteConfig getInstance() {
        if (instance == null) {
            instance = new YoutubeRemoteConfig();
        }
        return instance;
    }

    /**
     * Returns true unless false has been stored under "live_chat_enabled"; the subscriber-count
     * switch works the same way.
     */
    public boolean isLiveChatEnabled() {
        return prefs.getBoolean("live_chat_enabled", true);
    }

    public boolean isSubscriberCountEnabled() {
        return prefs.getBoolean("subscriber_count_enabled", true);
    }
}
