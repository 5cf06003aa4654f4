package com.dravelor.recorder.screen.recorder.main.account.twitch;

/**
 * The signed-in Twitch user, as the live screens read it.
 */
public class TwitchAccountInfo {
    public static String getUserId() {
        return TwitchAccountManager.getInstance().getUserId();
    }

    public static String getUserName() {
        return TwitchAccountManager.getInstance().getUserName();
    }

    public static String getToken() {
        return TwitchAccountManager.getInstance().getAccessToken();
    }
}
