package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dravelor.recorder.screen.recorder.main.live.common.helper.callback.LoginCallback;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.YoutubeConnectFailedRepairActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.BdussLoginManager;

/**
 * Gets YouTube's authorization again when a live start needs it; the outcome goes out as the local
 * "LIVE_AUTH" broadcast (from "live_stream_create", auth_result) the live screens listen for.
 */
public class YoutubeAuthHelper {

    /** Signs in (when signed out) and reports the outcome. */
    public static void openAuth(Context context) {
        YoutubeAccountManager.getInstance().login(new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                sendResult(context, true);
            }

            @Override
            public void onLoginFailed(int errorCode) {
                sendResult(context, false);
            }
        });
    }

    /** The account's access was refused: its tokens are refreshed, and the outcome reported. */
    public static void resetAuth(Context context) {
        YoutubeAccountManager.getInstance().setNeedRefresh(true);
        BdussLoginManager.refresh(new BdussLoginManager.BdussLoginListener() {
            @Override
            public void onSuccess() {
                sendResult(context, true);
            }

            @Override
            public void onRetry() {
                sendResult(context, false);
            }

            @Override
            public void onError(String msg) {
                sendResult(context, false);
            }
        });
    }

    public static void reauthorize(Context context) {
        resetAuth(context);
    }

    /** A live could not connect: the repair page helps the account to YouTube's live settings. */
    public static void notifyFailed(Context context) {
        YoutubeConnectFailedRepairActivity.start(context);
    }

    private static void sendResult(Context context, boolean result) {
        Intent intent = new Intent("LIVE_AUTH");
        intent.putExtra("from", "live_stream_create");
        intent.putExtra("auth_result", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
