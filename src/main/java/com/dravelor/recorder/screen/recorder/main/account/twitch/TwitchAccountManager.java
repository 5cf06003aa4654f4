package com.dravelor.recorder.screen.recorder.main.account.twitch;

import com.dravelor.recorder.screen.recorder.main.live.common.helper.callback.LoginCallback;
import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The signed-in Twitch account and its live choices, kept in the shared preferences "twitch_account".
 */
public class TwitchAccountManager {
    private static TwitchAccountManager instance;

    public static synchronized TwitchAccountManager getInstance() {
        if (instance == null) {
            instance = new TwitchAccountManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("twitch_account", Context.MODE_PRIVATE);
    }

    /** Keeps what the sign-in answered. */
    public void login(String accessToken, String userId, String userName) {
        prefs().edit().putString("access_token", accessToken).putString("user_id", userId)
                .putString("user_name", userName).apply();
    }

    /** Forgets the account; with clearSettings also its category and title. */
    public void logout(boolean clearSettings) {
        SharedPreferences.Editor editor = prefs().edit().remove("access_token").remove("user_id").remove("user_name");
        if (clearSettings) {
            editor.remove("category").remove("stream_name");
        }
        editor.apply();
    }

    /**
     * Signs in through Twitch's own sign-in, which is not in the code (its SDK is not rebuilt): only a
     * signed-in account succeeds; the tokens a sign-in hands out come in through login(token, ...).
     */
    public void login(LoginCallback callback) {
        if (callback == null) {
            return;
        }
        if (isLoggedIn()) {
            callback.onLoginSuccess();
        } else {
            callback.onLoginFailed(-1);
        }
    }

    public boolean isLoggedIn() {
        return getAccessToken() != null;
    }

    public String getAccessToken() {
        return prefs().getString("access_token", null);
    }

    public String getUserId() {
        return prefs().getString("user_id", null);
    }

    public void setUserId(String userId) {
        prefs().edit().putString("user_id", userId).apply();
    }

    public String getUserName() {
        return prefs().getString("user_name", null);
    }

    public String getCategory() {
        return prefs().getString("category", null);
    }

    public void saveCategory(String category) {
        prefs().edit().putString("category", category).apply();
    }

    public String getStreamName() {
        return prefs().getString("stream_name", "");
    }

    public void saveStreamName(String streamName) {
        prefs().edit().putString("stream_name", streamName).apply();
    }

    public int getResolutionIndex() {
        return prefs().getInt("resolution", 1);
    }

    public void saveResolutionIndex(int index) {
        prefs().edit().putInt("resolution", index).apply();
    }

    /** The channel page viewers open, as the API answered it. */
    public String getShareUrl() {
        return prefs().getString("share_url", null);
    }

    public void setShareUrl(String url) {
        prefs().edit().putString("share_url", url).apply();
    }
}
