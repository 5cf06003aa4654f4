package com.dravelor.recorder.screen.recorder.main.account.youtube;

import android.content.Context;

/**
 * The signed-in YouTube account, as the multicast screens ask for it: signed in while a token is
 * kept in the shared preferences "youtube_account".
 */
public class YoutubeAccountManager {
    private static YoutubeAccountManager instance;
    private final Context context;

    private YoutubeAccountManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized YoutubeAccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new YoutubeAccountManager(context);
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return context.getSharedPreferences("youtube_account", Context.MODE_PRIVATE)
                .getString("access_token", null) != null;
    }
}
