package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.live;

/**
 * Facebook's part of a multicast live: how making the live there failed (MulticastConfig tells).
 */
public class FacebookLiveManager {

    public interface LiveListener {
        void onNeedLogin();

        void onTimeout();

        void onLackLivePermission();

        void onOtherException(Exception e);
    }
}
