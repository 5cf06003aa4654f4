package com.dravelor.recorder.screen.recorder.main.videos.live.detail.checker;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.main.live.common.helper.callback.LoginCallback;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;

/**
 * A subscription needs a signed-in YouTube account: true when there is one; otherwise the sign-in
 * is started (its outcome comes back as the "action_youtube_login" broadcast's reason to retry).
 */
public class SubscribeChecker {
    public static boolean isSubscribed(Context context, String channelId) {
        YoutubeAccountManager account = YoutubeAccountManager.getInstance();
        if (account.isLoggedIn()) {
            return true;
        }
        account.login(new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                android.support.v4.content.LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new android.content.Intent("action_youtube_login"));
            }

            @Override
            public void onLoginFailed(int errorCode) {
            }
        });
        return false;
    }
}
