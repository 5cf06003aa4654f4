/*
 * Persists the multicast choices in a private preferences file reached through the application
 * context, behind a lazily made single instance. Each getter reads the file again, and each setter
 * writes with apply(), which updates memory at once and writes to disk in the background. A read
 * right after a set therefore sees the new value. Defaults differ: the platform and title-sync
 * flags start false, the notes and the Facebook-offered flag start true, and the resolution index
 * starts at 1.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The multicast choices kept between lives, in the shared preferences "multicast": which platforms
 * (YouTube, Facebook, Twitch) are ticked, the resolution, and the one-time notes.
 */
public class MultiCastConfig {
    private static MultiCastConfig instance;

    /**
     * Synchronized, so two threads calling it first at the same moment can't each make an
     * instance.
     */
    public static synchronized MultiCastConfig getInstance() {
        if (instance == null) {
            instance = new MultiCastConfig();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("multicast", Context.MODE_PRIVATE);
    }

    public boolean isYoutubeChecked() {
        return prefs().getBoolean("youtube", false);
    }

    public void setYoutubeChecked(boolean checked) {
        prefs().edit().putBoolean("youtube", checked).apply();
    }

    public boolean isFacebookChecked() {
        return prefs().getBoolean("facebook", false);
    }

    public void setFacebookChecked(boolean checked) {
        prefs().edit().putBoolean("facebook", checked).apply();
    }

    public boolean isTwitchTitleSyncEnabled() {
        return prefs().getBoolean("twitch_title_sync", false);
    }

    public void setTwitchTitleSyncEnabled(boolean enabled) {
        prefs().edit().putBoolean("twitch_title_sync", enabled).apply();
    }

    public boolean isFacebookTitleSyncEnabled() {
        return prefs().getBoolean("facebook_title_sync", false);
    }

    public void setFacebookTitleSyncEnabled(boolean enabled) {
        prefs().edit().putBoolean("facebook_title_sync", enabled).apply();
    }

    public boolean isYoutubeTitleSyncEnabled() {
        return prefs().getBoolean("youtube_title_sync", false);
    }

    public void setYoutubeTitleSyncEnabled(boolean enabled) {
        prefs().edit().putBoolean("youtube_title_sync", enabled).apply();
    }

    public boolean isTwitchChecked() {
        return prefs().getBoolean("twitch", false);
    }

    public void setTwitchChecked(boolean checked) {
        prefs().edit().putBoolean("twitch", checked).apply();
    }

    public int getResolutionIndex() {
        // Defaults to 1, which picks "720p" in the three-entry resolution lists of
        // MultiCastSettingModel and MulticastConfig. The index is not range-checked here.
        return prefs().getInt("resolution", 1);
    }

    public void setResolutionIndex(int index) {
        prefs().edit().putInt("resolution", index).apply();
    }

    /** Whether Facebook is offered among the platforms. */
    public boolean isFacebookEnabled() {
        // Defaults to true; this class reads the key but never writes it.
        return prefs().getBoolean("facebook_enabled", true);
    }

    public boolean shouldShowMultiplePlatformNote() {
        // Both note flags start true and stay so until set false; a screen shows the note once and
        // then clears the flag.
        return prefs().getBoolean("multiple_platform_note", true);
    }

    public void setShowMultiplePlatformNote(boolean show) {
        prefs().edit().putBoolean("multiple_platform_note", show).apply();
    }

    public boolean shouldShowOneMoreChannelIndicator() {
        return prefs().getBoolean("one_more_channel", true);
    }

    public void setShowOneMoreChannelIndicator(boolean show) {
        prefs().edit().putBoolean("one_more_channel", show).apply();
    }
}
