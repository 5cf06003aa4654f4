/*
 * A process-wide singleton whose getters and setters all go straight to the "youtube_account"
 * shared preferences, so it keeps no state of its own beyond that file. Sign-in opens the web
 * login page, hands the returned code to BdussLoginManager and reports the outcome through a
 * LoginCallback. saveAccount stores what sign-in returned and logout wipes the file; both then
 * update LiveConfig's account id and refresh the account repository. Being signed in only means
 * that an access token is stored.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.audio.videoeditor.live.api.core.model.category.ChannelResult.ChannelInfo;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.account.AccountHelper;
import com.dravelor.recorder.screen.recorder.main.account.youtube.YouTubeLoginContract;
import com.dravelor.recorder.screen.recorder.main.account.youtube.YouTubeWebLoginActivity;
import com.dravelor.recorder.screen.recorder.main.live.common.helper.callback.LoginCallback;
import com.dravelor.recorder.screen.recorder.main.live.tools.BdussLoginManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.google.gson.Gson;

/**
 * The signed-in YouTube account (tokens, name, photo) and what the YouTube live screens keep for
 * it: the last title and description, the chosen category, resolution, latency, the donation
 * rank range and the live goal style. Kept in the shared preferences "youtube_account".
 */
public class YoutubeAccountManager {
    private static YoutubeAccountManager instance;

    public static synchronized YoutubeAccountManager getInstance() {
        if (instance == null) {
            instance = new YoutubeAccountManager();
        }
        return instance;
    }

    /**
     * The context is ignored; this returns the same single instance as getInstance().
     */
    public static YoutubeAccountManager getInstance(Context context) {
        return getInstance();
    }

    private SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("youtube_account", Context.MODE_PRIVATE);
    }

    // Sign-in.

    public boolean isLoggedIn() {
        // Only the access token is checked, so an account flagged need_refresh still counts as
        // signed in.
        return getAccessToken() != null;
    }

    /**
     * Signs in through the web sign-in page; its authorization code is exchanged for the account's
     * tokens. A signed-in account succeeds at once. Without a callback (the multicast screen, which
     * watches the account instead) nobody is told.
     */
    public void login(LoginCallback given) {
        // A null callback is replaced with a no-op, so the code below can call it without null
        // checks.
        final LoginCallback callback = given != null ? given : new LoginCallback() {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginFailed(int errorCode) {
            }
        };
        if (isLoggedIn()) {
            callback.onLoginSuccess();
            return;
        }
        // Started from the application context; the page's authorization code still has to be
        // exchanged before the account is signed in.
        YouTubeWebLoginActivity.start(DuRecorderApplication.getAppContext(), null, new YouTubeLoginContract.YouTubeAuthListener() {
            @Override
            public void onSuccess(String code) {
                BdussLoginManager.login(code, new BdussLoginManager.BdussLoginListener() {
                    @Override
                    public void onSuccess() {
                        callback.onLoginSuccess();
                    }

                    @Override
                    public void onRetry() {
                        // Exchange failures become fixed codes: 1012 when BdussLoginManager asks
                        // for a retry, and 1013 on its error, whose message is dropped. A failure
                        // of the web page itself passes its own code through.
                        callback.onLoginFailed(1012);
                    }

                    @Override
                    public void onError(String msg) {
                        callback.onLoginFailed(1013);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onLoginFailed(errorCode);
            }
        });
    }

    /**
     * Behaves exactly like login, including the no-op callback for null.
     */
    public void requestLogin(LoginCallback callback) {
        login(callback);
    }

    /** Keeps the account the sign-in returned. */
    public void saveAccount(String accountId, String name, String photoUrl, String accessToken, String refreshToken) {
        // need_refresh is reset to false in the same edit as the new tokens, so a fresh sign-in
        // clears any earlier renewal request.
        prefs().edit().putString("account_id", accountId).putString("name", name).putString("photo", photoUrl)
                .putString("access_token", accessToken).putString("refresh_token", refreshToken)
                .putBoolean("need_refresh", false).apply();
        LiveConfig.setAccountId(accountId);
        AccountHelper.getRepository(DuRecorderApplication.getAppContext()).refresh();
    }

    public void logout() {
        // clear() removes every key in the file, not only the tokens: the saved title,
        // description, category, resolution, latency, rank range, goal style and style-guide flag
        // all return to their defaults.
        prefs().edit().clear().apply();
        // An empty string, not null, marks the account id as unset in LiveConfig.
        LiveConfig.setAccountId("");
        AccountHelper.getRepository(DuRecorderApplication.getAppContext()).refresh();
    }

    public String getAccessToken() {
        return prefs().getString("access_token", null);
    }

    public String getRefreshToken() {
        return prefs().getString("refresh_token", null);
    }

    public void setNeedRefresh(boolean needRefresh) {
        prefs().edit().putBoolean("need_refresh", needRefresh).apply();
    }

    public boolean isNeedRefresh() {
        return prefs().getBoolean("need_refresh", false);
    }

    public String getAccountId() {
        return prefs().getString("account_id", null);
    }

    public String getAccountName() {
        return prefs().getString("name", null);
    }

    public String getPhotoUrl() {
        return prefs().getString("photo", null);
    }

    // Create-live form.

    public void saveTitle(String title) {
        prefs().edit().putString("title", title).apply();
    }

    /** Never null: an empty title when none was saved. */
    public String getSavedTitle() {
        return prefs().getString("title", "");
    }

    public void saveDescription(String description) {
        prefs().edit().putString("description", description).apply();
    }

    public String getSavedDescription() {
        // Like the title, this gives an empty string when nothing has been saved.
        return prefs().getString("description", "");
    }

    public void saveChannel(ChannelInfo channel) {
        // Stored as Gson JSON; getSelectedChannel returns null until a channel has been saved and
        // parses the JSON back otherwise.
        prefs().edit().putString("channel", new Gson().toJson(channel)).apply();
    }

    public ChannelInfo getSelectedChannel() {
        String json = prefs().getString("channel", null);
        return json == null ? null : new Gson().fromJson(json, ChannelInfo.class);
    }

    public String getResolution() {
        // Falls back to "720p" when unset, and latency falls back to "normal".
        return prefs().getString("resolution", "720p");
    }

    public void setResolution(String resolution) {
        prefs().edit().putString("resolution", resolution).apply();
    }

    public String getLatencyPreference() {
        return prefs().getString("latency", "normal");
    }

    public void setLatencyPreference(String latency) {
        prefs().edit().putString("latency", latency).apply();
    }

    // Live tools.

    public int getRankRange() {
        // Both the rank range and the goal style read 0 until they are first set.
        return prefs().getInt("rank_range", 0);
    }

    public void setRankRange(int range) {
        prefs().edit().putInt("rank_range", range).apply();
    }

    public int getGoalStyle() {
        return prefs().getInt("goal_style", 0);
    }

    public void setGoalStyle(int style) {
        prefs().edit().putInt("goal_style", style).apply();
    }

    public boolean shouldShowStyleGuide() {
        // Reads true until setShowStyleGuide(false) is stored, or again after logout clears the
        // file.
        return prefs().getBoolean("style_guide", true);
    }

    public void setShowStyleGuide(boolean show) {
        prefs().edit().putBoolean("style_guide", show).apply();
    }
}
