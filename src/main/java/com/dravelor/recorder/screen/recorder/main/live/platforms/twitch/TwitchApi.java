/*
 * Sends authenticated JSON requests to the Twitch live API at the base URL that
 * AppPrefs.getLiveApiUrl("twitch") returns. All requests go through the shared TwitchRequests
 * queue. Reads use get, which parses the response's "data" field with Gson into the given class.
 * createLive posts a JSON body and reads "rtmp_url" instead. Every request carries a bearer-token
 * header and the caller's tag, so TwitchRequests.cancelAll(tag) can drop it. Every failure is
 * mapped by errorType to the 1–5 codes listed on UserInfoCallback.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.core.TwitchRequests;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.model.GameInfo;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.model.TwitchUserInfo;
import com.dravelor.recorder.screen.recorder.prefs.AppPrefs;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the Twitch live API at the address set in AppPrefs ("twitch"): the signed-in user, the
 * categories and the stream key.
 */
public class TwitchApi {

    public interface UserInfoCallback {
        void onSuccess(TwitchUserInfo info);

        /** type: 1 timeout, 2 no network, 3 other error, 4 server error, 5 api limit */
        void onError(int type, VolleyError error);
    }

    public interface Callback<T> {
        void onSuccess(T result);

        void onError(int type, VolleyError error);
    }

    /**
     * Adapts the generic Callback<TwitchUserInfo> to UserInfoCallback by forwarding both outcomes
     * unchanged.
     */
    public static void fetchUserInfo(String accessToken, String tag, UserInfoCallback callback) {
        get("/user", accessToken, tag, TwitchUserInfo.class, new Callback<TwitchUserInfo>() {
            @Override
            public void onSuccess(TwitchUserInfo result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(int type, VolleyError error) {
                callback.onError(type, error);
            }
        });
    }

    /**
     * The answer's "data" is parsed as a GameInfo array.
     */
    public static void fetchCategories(String accessToken, String tag, Callback<List<GameInfo>> callback) {
        get("/categories", accessToken, tag, GameInfo[].class, new Callback<GameInfo[]>() {
            @Override
            public void onSuccess(GameInfo[] result) {
                // Arrays.asList wraps the array in a fixed-size list, so adding to or removing
                // from it throws UnsupportedOperationException.
                callback.onSuccess(Arrays.asList(result));
            }

            @Override
            public void onError(int type, VolleyError error) {
                callback.onError(type, error);
            }
        });
    }

    /** Sets the channel's title and category and answers the RTMP address to stream to. */
    public static void createLive(String accessToken, String title, String category, String tag,
                                  Callback<String> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("title", title);
        body.put("category", category);
        // Because the body is non-null, Volley's JsonObjectRequest sends this as a POST. A missing
        // "rtmp_url" gives the callback an empty string, not an error.
        JsonObjectRequest request = new JsonObjectRequest(AppPrefs.getLiveApiUrl("twitch") + "/live",
                new JSONObject(body), response -> callback.onSuccess(response.optString("rtmp_url")),
                error -> callback.onError(errorType(error), error)) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeader(accessToken);
            }
        };
        request.setTag(tag);
        TwitchRequests.getQueue().add(request);
    }

    /**
     * The cast to T is unchecked, so `type` must match the callback's type. fetchCategories, for
     * example, passes GameInfo[].class with a Callback<GameInfo[]>. A mismatch shows up as a
     * ClassCastException inside the callback.
     */
    private static <T> void get(String path, String accessToken, String tag, Class<?> type, Callback<T> callback) {
        // A null body makes Volley send a GET.
        JsonObjectRequest request = new JsonObjectRequest(AppPrefs.getLiveApiUrl("twitch") + path, null,
                response -> callback.onSuccess((T) new Gson().fromJson(response.optString("data"), type)),
                error -> callback.onError(errorType(error), error)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeader(accessToken);
            }
        };
        request.setTag(tag);
        TwitchRequests.getQueue().add(request);
    }

    /**
     * Builds a new map on each call. The value is "Bearer " followed by the token, so a null token
     * becomes the text "Bearer null".
     */
    private static Map<String, String> authHeader(String accessToken) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        return headers;
    }

    /**
     * Checks run in order, and the first match wins. A timeout gives 1 before anything else is
     * checked. A 429 response gives 5 even when the error is a ServerError, because it is tested
     * before the ServerError branch; a 500 ServerError gives 4. Anything else, including errors
     * with no response, gives 3.
     */
    static int errorType(VolleyError error) {
        if (error instanceof TimeoutError) {
            return 1;
        } else if (error instanceof NetworkError && !(error instanceof ServerError)) {
            return 2;
        } else if (error.networkResponse != null && error.networkResponse.statusCode == 429) {
            return 5;
        } else if (error instanceof ServerError) {
            return 4;
        }
        return 3;
    }
}
