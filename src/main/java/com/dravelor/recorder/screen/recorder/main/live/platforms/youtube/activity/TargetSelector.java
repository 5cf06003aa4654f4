package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * Who may watch the live (0 public, 1 unlisted, 2 private); the choice is kept for the next live.
 */
public class TargetSelector {
    public static final int PUBLIC = 0;
    public static final int UNLISTED = 1;
    public static final int PRIVATE = 2;
    private static final String[] PRIVACY = {"public", "unlisted", "private"};

    public TargetSelector(Context context) {
    }

    private static android.content.SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("youtube_account", Context.MODE_PRIVATE);
    }

    public void select(int target) {
        prefs().edit().putInt("target", target).apply();
    }

    public int getSelectedTarget() {
        return prefs().getInt("target", PUBLIC);
    }

    /** The YouTube privacy status of the chosen target. */
    public static String getPrivacy() {
        return PRIVACY[prefs().getInt("target", PUBLIC)];
    }
}
