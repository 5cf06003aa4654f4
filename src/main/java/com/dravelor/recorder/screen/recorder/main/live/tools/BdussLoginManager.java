/*
 * Builds a token request in one of two ways: login sends a sign-in code, refresh sends the stored
 * refresh token. Both go through requestToken, which makes the call on a background thread and
 * posts the outcome to the UI thread. The returned account is saved before onSuccess runs. A JSON
 * error reply and an IOException are reported through different methods, so callers can tell a
 * refused request from one that can be sent again.
 */
package com.dravelor.recorder.screen.recorder.main.live.tools;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.YoutubeApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception.YouTubeJsonResponseException;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Exchanges a sign-in's authorization code (or the kept refresh token) for the account's tokens
 * at the live server's token endpoint, and keeps the account. Listeners run on the main thread.
 */
public class BdussLoginManager {

    /**
     * Each request reports through exactly one of these methods. It runs on the UI thread, except
     * in the no-refresh-token case in refresh.
     */
    public interface BdussLoginListener {
        void onSuccess();

        /** The server could not be reached: the same request may be tried again. */
        void onRetry();

        /**
         * msg is the server's error message, or "BDUSS_NoRefreshToken" when refresh had no token
         * to send.
         */
        void onError(String msg);
    }

    public static boolean isLoggedIn() {
        return YoutubeAccountManager.getInstance().isLoggedIn();
    }

    /**
     * The code is sent as given; nothing here checks it for null or empty.
     */
    public static void login(String code, BdussLoginListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("grant_type", "authorization_code");
        body.addProperty("code", code);
        requestToken(body, listener);
    }

    public static void refresh(BdussLoginListener listener) {
        String refreshToken = YoutubeAccountManager.getInstance().getRefreshToken();
        // With no stored refresh token there is nothing to exchange, so the error is reported at
        // once on the caller's thread and no request is made.
        if (refreshToken == null) {
            listener.onError("BDUSS_NoRefreshToken");
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("grant_type", "refresh_token");
        body.addProperty("refresh_token", refreshToken);
        requestToken(body, listener);
    }

    private static void requestToken(JsonObject body, BdussLoginListener listener) {
        // The network call runs off the main thread; all work on the account manager and the
        // listener is posted back to the UI thread.
        ThreadUtils.runOnBackground(() -> {
            try {
                JsonObject token = YoutubeApi.call("oauth/token", body);
                ThreadUtils.runOnUiThread(() -> {
                    // All five fields are read and saved before onSuccess, so the listener sees
                    // the new account already stored. The reply must contain every one of these
                    // fields.
                    YoutubeAccountManager.getInstance().saveAccount(token.get("account_id").getAsString(),
                            token.get("name").getAsString(), token.get("photo").getAsString(),
                            token.get("access_token").getAsString(), token.get("refresh_token").getAsString());
                    listener.onSuccess();
                });
            } catch (YouTubeJsonResponseException e) {
                // The server's message is passed on as it is.
                ThreadUtils.runOnUiThread(() -> listener.onError(e.getErrorDetails().getMessage()));
            } catch (IOException e) {
                // A connection failure is not final: onRetry lets the caller send the same request
                // again.
                ThreadUtils.runOnUiThread(listener::onRetry);
            }
        });
    }
}
