/*
 * Maps picker positions to the resolution and latency strings stored in YoutubeAccountManager. It
 * refuses one pair: 1080p with ultraLow latency. The setters store their value unchecked, so
 * callers must check canSetResolution or canSetLatency first. The helper also supplies the live's
 * share link from LiveConfig and the gift texts.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity;

import android.content.Context;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.utils.GiftManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.main.settings.picker.OptionPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The YouTube live settings' values: resolution and latency (YouTube streams ultra-low latency up
 * to 720p, so 1080p and ultra-low exclude each other), the share link and the gift.
 */
public class YoutubeSettingsHelper {
    /**
     * Order matches the picker rows built from it, so a picker position indexes this array.
     */
    static final String[] RESOLUTIONS = {"480p", "720p", "1080p"};
    static final String[] LATENCIES = {"normal", "low", "ultraLow"};
    /**
     * Parallel to LATENCIES: the same position gives a value and its title.
     */
    private static final String[] LATENCY_TITLES = {"Normal", "Low", "Ultra low"};

    private final Context context;

    public YoutubeSettingsHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns -1 when the value is not in the array.
     */
    private static int indexOf(String[] values, String value) {
        return Arrays.asList(values).indexOf(value);
    }

    /**
     * For example, ("1080p", "ultraLow") conflicts, while ("720p", "ultraLow") and ("1080p",
     * "low") do not.
     */
    private static boolean conflicts(String resolution, String latency) {
        return "1080p".equals(resolution) && "ultraLow".equals(latency);
    }

    public String getResolution() {
        return YoutubeAccountManager.getInstance().getResolution();
    }

    public List<OptionPicker.SettingsItemData> getResolutionOptions() {
        List<OptionPicker.SettingsItemData> options = new ArrayList<>();
        for (String r : RESOLUTIONS) {
            options.add(new OptionPicker.SettingsItemData(r));
        }
        return options;
    }

    /**
     * pos must be 0 to 2. pos 2 (1080p) returns false while the stored latency is "ultraLow".
     */
    public boolean canSetResolution(int pos) {
        return !conflicts(RESOLUTIONS[pos], YoutubeAccountManager.getInstance().getLatencyPreference());
    }

    /**
     * No conflict check here; canSetResolution must be consulted first.
     */
    public void setResolution(int pos) {
        YoutubeAccountManager.getInstance().setResolution(RESOLUTIONS[pos]);
    }

    public String getLatency(int pos) {
        return LATENCIES[pos];
    }

    public List<OptionPicker.SettingsItemData> getLatencyOptions() {
        List<OptionPicker.SettingsItemData> options = new ArrayList<>();
        for (String t : LATENCY_TITLES) {
            options.add(new OptionPicker.SettingsItemData(t));
        }
        return options;
    }

    public List<String> getLatencyValues() {
        return Arrays.asList(LATENCIES);
    }

    /** The stored latency (one of the values). */
    public String getLatencyTitle() {
        return YoutubeAccountManager.getInstance().getLatencyPreference();
    }

    /** The title shown for the stored latency. */
    public String getLatencyText() {
        // The stored value "low" gives index 1, shown as "Low". An unknown or null stored value
        // gives -1 and falls back to "Normal".
        int i = indexOf(LATENCIES, getLatencyTitle());
        return LATENCY_TITLES[i < 0 ? 0 : i];
    }

    /**
     * pos 2 (ultraLow) returns false while the stored resolution is "1080p".
     */
    public boolean canSetLatency(int pos) {
        return !conflicts(getResolution(), LATENCIES[pos]);
    }

    public void setLatency(int pos) {
        YoutubeAccountManager.getInstance().setLatencyPreference(LATENCIES[pos]);
    }

    /** The live's link on YouTube, once a live was made. */
    public String getShareLink() {
        return LiveConfig.getLiveUrl();
    }

    public String getGiftSummary() {
        return context.getString(R.string.durec_live_setting_receive_gift);
    }

    public String getGiftValue() {
        // Puts "$" in front of whatever amount GiftManager returns.
        return "$" + GiftManager.getGiftAmount();
    }
}
