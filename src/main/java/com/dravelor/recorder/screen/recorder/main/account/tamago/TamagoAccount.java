/*
 * A single shared instance fronts the "tamago_account" preferences; every getter reads the file
 * again, and every setter writes with apply, which stores the values asynchronously. Signed-in
 * state is its own boolean, set apart from the token, so a token can be stored while isLoggedIn is
 * false.
 */
package com.dravelor.recorder.screen.recorder.main.account.tamago;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The Tamago account: its token and whether it is signed in, in the shared preferences "tamago_account".
 */
public class TamagoAccount {
    private static TamagoAccount instance;

    public static synchronized TamagoAccount getInstance() {
        if (instance == null) {
            instance = new TamagoAccount();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("tamago_account", Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        return prefs().getString("access_token", null);
    }

    public void setAccessToken(String token) {
        prefs().edit().putString("access_token", token).apply();
    }

    public void saveUser(String nickname, String channelUrl) {
        // Both keys go in one edit, so they are stored together.
        prefs().edit().putString("nickname", nickname).putString("channel_url", channelUrl).apply();
    }

    public String getNickname() {
        return prefs().getString("nickname", null);
    }

    public String getChannelUrl() {
        return prefs().getString("channel_url", null);
    }

    public boolean isLoggedIn() {
        // False until setLoggedIn has stored a value.
        return prefs().getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs().edit().putBoolean("logged_in", loggedIn).apply();
    }
}
