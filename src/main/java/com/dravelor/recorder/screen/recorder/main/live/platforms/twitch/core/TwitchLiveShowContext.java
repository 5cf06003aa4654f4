package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.core;

/**
 * What the Twitch settings screen reads from the live being prepared.
 */
public interface TwitchLiveShowContext {
    String getUserName();

    String getAccessToken();
}
