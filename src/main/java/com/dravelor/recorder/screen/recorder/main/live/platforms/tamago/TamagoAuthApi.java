/*
 * Calls the live platform's API over Volley on the shared queue from TamagoLiveHelper. Every call
 * goes through request, which adds a bearer token header and a tag. It also unwraps the "data"
 * field of the JSON answer before the callback gets it.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravelor.recorder.screen.recorder.main.account.tamago.TamagoAccount;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.data.TamagoLiveHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.model.GameType;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.model.TamagoUserInfo;
import com.dravelor.recorder.screen.recorder.prefs.AppPrefs;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the Tamago live API at the address set in AppPrefs ("tamago"): the user, the categories
 * and the live to stream to.
 */
public class TamagoAuthApi {

    /**
     * errorCode is the HTTP status, or -1 when no response arrived.
     */
    public interface Callback<T> {
        void onSuccess(T result);

        void onError(int errorCode, VolleyError error);
    }

    public interface UserInfoCallback extends Callback<TamagoUserInfo> {
    }

    public static void getUserInfo(String tag, UserInfoCallback callback) {
        request("/user", null, tag, TamagoUserInfo.class, new Callback<TamagoUserInfo>() {
            @Override
            public void onSuccess(TamagoUserInfo info) {
                // Stores the nickname and channel link on the account before the caller hears of
                // success, so the settings screen can read them.
                TamagoAccount.getInstance().saveUser(info.nickname, info.channelUrl);
                callback.onSuccess(info);
            }

            @Override
            public void onError(int errorCode, VolleyError error) {
                callback.onError(errorCode, error);
            }
        });
    }

    public static void getGameTypes(String tag, Callback<GameType[]> callback) {
        request("/categories", null, tag, GameType[].class, callback);
    }

    /** Creates the live; answers the RTMP address to stream to. */
    public static void createLive(String title, String categoryId, String tag, Callback<String> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("title", title);
        body.put("category", categoryId);
        // A non-null body makes Volley send a POST, while the null-body calls send a GET.
        request("/live", new JSONObject(body), tag, String.class, callback);
    }

    /**
     * For String the raw "data" text is returned, which is empty when the field is absent. Any
     * other type is parsed from that text with Gson, so an absent field gives null.
     */
    private static <T> void request(String path, JSONObject body, String tag, Class<?> type, Callback<T> callback) {
        JsonObjectRequest request = new JsonObjectRequest(AppPrefs.getLiveApiUrl("tamago") + path, body,
                response -> callback.onSuccess((T) (type == String.class ? response.optString("data")
                        : new Gson().fromJson(response.optString("data"), type))),
                error -> callback.onError(error.networkResponse == null ? -1 : error.networkResponse.statusCode, error)) {
            @Override
            public Map<String, String> getHeaders() {
                // Reads the token when the request is sent, so a token refreshed after the request
                // was queued is still used.
                return Collections.singletonMap("Authorization", "Bearer " + TamagoAccount.getInstance().getAccessToken());
            }
        };
        // The tag lets TamagoLiveHelper.release cancel every request a screen made.
        request.setTag(tag);
        TamagoLiveHelper.getQueue().add(request);
    }
}
