package com.dravelor.recorder.screen.recorder.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * Live settings kept in the shared preferences "live_prefs": the signed-in names and the address of
 * each platform's live API.
 */
public class AppPrefs {

    private static SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("live_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void setTwitchUserName(String name) {
        putString("twitch_user_name", name);
    }

    /** Base address of a platform's live API ("twitch", "facebook", "tamago"); this machine unless set. */
    public static String getLiveApiUrl(String platform) {
        return getString(platform + "_api_url", "http://localhost:8790/" + platform);
    }
}
