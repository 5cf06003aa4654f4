/*
 * Keeps the live platform's choices in the private shared preferences "tamago_config", behind a
 * single lazily made instance. Setters use apply, so they return before the value reaches disk,
 * though a following getter already sees it.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The Tamago live choices kept between lives, in the shared preferences "tamago_config".
 */
public class TamagoConfig {
    private static TamagoConfig instance;

    public static synchronized TamagoConfig getInstance() {
        if (instance == null) {
            instance = new TamagoConfig();
        }
        return instance;
    }

    /**
     * Looks up the preferences on each call through the application context.
     */
    private SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("tamago_config", Context.MODE_PRIVATE);
    }

    public String getStreamName() {
        // Gives an empty string when no name was ever saved.
        return prefs().getString("stream_name", "");
    }

    public void setStreamName(String name) {
        prefs().edit().putString("stream_name", name).apply();
    }

    public String getGameType() {
        // Gives null when no category was chosen, and GameTypeHelper.fromId then returns null.
        return prefs().getString("game_type", null);
    }

    public void setGameType(String gameType) {
        prefs().edit().putString("game_type", gameType).apply();
    }

    public int getOrientation() {
        // Gives 0 when never set.
        return prefs().getInt("orientation", 0);
    }

    public int getResolution() {
        // Gives 1 when never set.
        return prefs().getInt("resolution", 1);
    }

    public void setResolution(int resolution) {
        prefs().edit().putInt("resolution", resolution).apply();
    }
}
