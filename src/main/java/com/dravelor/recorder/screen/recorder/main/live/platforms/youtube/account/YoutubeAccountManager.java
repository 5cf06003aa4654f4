package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.account;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The signed-in YouTube account, kept in the shared preferences "youtube_account"; null when none
 * is signed in.
 */
public class YoutubeAccountManager {
    private static final YoutubeAccountManager INSTANCE = new YoutubeAccountManager();

    public static YoutubeAccountManager getInstance() {
        return INSTANCE;
    }

    public String getAccountName() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("youtube_account", Context.MODE_PRIVATE)
                .getString("account_name", null);
    }
}
