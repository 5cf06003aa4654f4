/*
 * A process-wide singleton over the "facebook_live" shared preferences. Each getter and setter
 * fetches the preferences again and reads or writes one key. apply() writes to disk in the
 * background, while the new value can be read back at once.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The Facebook live choices kept between lives, in the shared preferences "facebook_live": where to
 * post (JSON of FacebookJsonUtils), the privacy, the groups seen and the last live video.
 */
public class FacebookConfigStore {
    private static FacebookConfigStore instance;

    /**
     * Synchronized so that concurrent first calls get the same instance.
     */
    public static synchronized FacebookConfigStore getInstance() {
        if (instance == null) {
            instance = new FacebookConfigStore();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("facebook_live", Context.MODE_PRIVATE);
    }

    public String getTarget() {
        // Holds the JSON string made by FacebookJsonUtils; null while nothing has been chosen.
        return prefs().getString("target", null);
    }

    public void setTarget(String target) {
        prefs().edit().putString("target", target).apply();
    }

    public String getGroups() {
        return prefs().getString("groups", null);
    }

    public void setGroups(String groups) {
        prefs().edit().putString("groups", groups).apply();
    }

    public String getPrivacy() {
        // Falls back to "EVERYONE" when nothing is stored.
        return prefs().getString("privacy", "EVERYONE");
    }

    public void setPrivacy(String privacy) {
        prefs().edit().putString("privacy", privacy).apply();
    }

    public void saveVideoId(String videoId) {
        prefs().edit().putString("video_id", videoId).apply();
    }

    public String getVideoId() {
        return prefs().getString("video_id", null);
    }

    public int getResolution() {
        // Returns 1 when unset; the value is whatever int the caller stored, and
        // FacebookLiveConfig passes it through unchanged.
        return prefs().getInt("resolution", 1);
    }

    public void setResolution(int resolution) {
        prefs().edit().putInt("resolution", resolution).apply();
    }

    /** The page of the last live video, for sharing. */
    public String getShareUrl() {
        // Null until setShareUrl has stored an address.
        return prefs().getString("share_url", null);
    }

    public void setShareUrl(String url) {
        prefs().edit().putString("share_url", url).apply();
    }
}
