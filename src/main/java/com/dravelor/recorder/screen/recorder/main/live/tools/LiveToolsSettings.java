package com.dravelor.recorder.screen.recorder.main.live.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * Settings of the donation list: the top donation area and the ranking's start.
 */
public class LiveToolsSettings {

    private static SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("live_tools", Context.MODE_PRIVATE);
    }

    public static boolean isTopDonationEnabled() {
        return prefs().getBoolean("top_donation", true);
    }

    public static void setTopDonationEnabled(boolean enabled) {
        prefs().edit().putBoolean("top_donation", enabled).apply();
    }

    /** Time from which donations are ranked; 0 for the current live only. */
    public static long getRankSince() {
        return prefs().getLong("rank_since", 0);
    }

    public static void setRankSince(long since) {
        prefs().edit().putLong("rank_since", since).apply();
    }

    public static String getPayPalAccount() {
        return LiveToolsConfig.getPaypalEmail();
    }
}
