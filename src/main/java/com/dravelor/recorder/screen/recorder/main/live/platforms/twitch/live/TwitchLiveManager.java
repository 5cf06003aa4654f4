package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.live;

/**
 * Twitch's part of a multicast live: how making the live there failed (MulticastConfig tells).
 */
public class TwitchLiveManager {

    public interface LiveListener {
        void onNeedLogin();

        void onTimeout();

        void onOtherException(Exception e);
    }
}
