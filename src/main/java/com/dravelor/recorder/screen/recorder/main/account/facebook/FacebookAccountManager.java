package com.dravelor.recorder.screen.recorder.main.account.facebook;

import com.dravelor.recorder.screen.recorder.main.live.common.helper.callback.LoginCallback;
import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The signed-in Facebook account (its token and name), in the shared preferences "facebook_account".
 */
public class FacebookAccountManager {
    private static FacebookAccountManager instance;

    public static synchronized FacebookAccountManager getInstance() {
        if (instance == null) {
            instance = new FacebookAccountManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("facebook_account", Context.MODE_PRIVATE);
    }

    public void login(String accessToken, String userName) {
        prefs().edit().putString("access_token", accessToken).putString("user_name", userName).apply();
    }

    /** Forgets the account and what it chose. */
    public void logout(boolean clearSettings) {
        prefs().edit().clear().apply();
    }

    /**
     * Signs in through Facebook's own sign-in, which is not in the code (its SDK is not rebuilt): only a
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

    public String getUserName() {
        return prefs().getString("user_name", null);
    }
}
