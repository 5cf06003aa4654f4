package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.live;

import android.content.Intent;

/**
 * YouTube's part of a multicast live: how making the live there failed (MulticastConfig tells).
 */
public class YoutubeLiveManager {

    public interface LiveListener {
        void onUserEnabledFailed();

        void onTimeout();

        void onQuotaExceeded();

        void onNeedUserEnabled();

        void onServerError();

        void onInvalidTitle(String invalidTitle);

        void onInvalidDesc(String invalidDesc);

        void onInvalidEndTime(String reason);

        void onNeedUserAuth(Intent authIntent);

        void onAccountEmpty();

        void onOtherException(String errorMsg);
    }
}
