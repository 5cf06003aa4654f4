package com.dravelor.recorder.screen.recorder.main.account.twitch;

/**
 * The signed-in Twitch user, as the live screens read it.
 */
public class TwitchAccountInfo {
    public static String getUserId() {
        return TwitchAccountManager.getInstance().getUserId();
    }
}
