package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.donation.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.audio.videoeditor.live.api.core.model.category.ChannelResult.ChannelInfo;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.TargetSelector;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;

/**
 * Which live tools are on for the YouTube live: the donation list, the news notification, and the
 * subscription and donation goals; and the live's target and category, which the create screen keeps.
 */
public class YoutubeLiveConfig {
    private static final YoutubeLiveConfig instance = new YoutubeLiveConfig();

    public static YoutubeLiveConfig getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("live_tools", Context.MODE_PRIVATE);
    }

    private boolean get(String key) {
        return prefs().getBoolean(key, false);
    }

    private void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean isDonationListEnabled() {
        return get("donation_list");
    }

    public void setDonationListEnabled(boolean enabled) {
        put("donation_list", enabled);
    }

    public boolean isNewsEnabled() {
        return get("news");
    }

    public void setNewsEnabled(boolean enabled) {
        put("news", enabled);
    }

    public boolean isSubscribeGoalEnabled() {
        return get("subscribe_goal");
    }

    public void setSubscribeGoalEnabled(boolean enabled) {
        put("subscribe_goal", enabled);
    }

    public boolean isDonationGoalEnabled() {
        return get("donation_goal");
    }

    public void setDonationGoalEnabled(boolean enabled) {
        put("donation_goal", enabled);
    }

    /** Who may watch the YouTube live: the target its create screen shows. */
    public int getLiveStatus() {
        return new TargetSelector(DuRecorderApplication.getAppContext()).getSelectedTarget();
    }

    public void setLiveStatus(int status) {
        new TargetSelector(DuRecorderApplication.getAppContext()).select(status);
    }

    /** The YouTube live's category: the one its create screen shows. */
    public ChannelInfo getCategory() {
        return YoutubeAccountManager.getInstance().getSelectedChannel();
    }

    public void setCategory(ChannelInfo category) {
        YoutubeAccountManager.getInstance().saveChannel(category);
    }
}
