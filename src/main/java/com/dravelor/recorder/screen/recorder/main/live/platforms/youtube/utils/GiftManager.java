package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;

/**
 * The gift the last live earned: its amount and whether it can still be claimed.
 */
public class GiftManager {

    private static SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("live_gift", Context.MODE_PRIVATE);
    }

    public static void saveGiftAmount(float amount) {
        prefs().edit().putFloat("amount", amount).putBoolean("enabled", true).apply();
    }

    public static float getGiftAmount() {
        return prefs().getFloat("amount", 0);
    }

    public static void setGiftEnabled(boolean enabled) {
        prefs().edit().putBoolean("enabled", enabled).apply();
    }

    public static boolean isGiftEnabled() {
        return prefs().getBoolean("enabled", false);
    }

    /** The gift belongs to the live it was earned in. */
    public static String getGiftId() {
        return LiveConfig.getLiveUrl();
    }
}
