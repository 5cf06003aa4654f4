/*
 * Sends requests to the Facebook live API through one shared Volley queue; every address is the
 * AppPrefs base plus a path, with the account's access token as the query string. fetchUserName
 * blocks on a future for up to 15 seconds. The other calls return at once and answer through the
 * callback interfaces, each wrapped in a FacebookLiveRequest that cancel() can stop.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.account.facebook.FacebookAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.model.FacebookLiveRequest;
import com.dravelor.recorder.screen.recorder.prefs.AppPrefs;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Client of the Facebook live API at the address set in AppPrefs ("facebook"): the user's name and
 * live videos on the user's timeline, a page or a group.
 */
public class FacebookLiveApi {

    public interface CreateCallback {
        void onSuccess(String liveVideoId);

        void onFailure();

        void onConnectionFailed();
    }

    public interface LoginCallback {
        void onSuccess(String liveVideoId, String url, String key);

        void onFailure();
    }

    public interface ShareUrlCallback {
        void onSuccess(String sharedUrl);

        void onFailure();

        void onCancel();
    }

    private static RequestQueue queue;

    /**
     * Built on first use and then reused; synchronized so two threads calling at once don't create
     * two queues.
     */
    private static synchronized RequestQueue queue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(DuRecorderApplication.getAppContext(), new HurlStack());
        }
        return queue;
    }

    private static String url(String path) {
        // With path "/me" the address is base + "/me?access_token=" + token, so any further query
        // fields must be appended with "&".
        return AppPrefs.getLiveApiUrl("facebook") + path + "?access_token="
                + FacebookAccountManager.getInstance().getAccessToken();
    }

    /** Blocks; call off the main thread. Null when it can't be had. */
    public static String fetchUserName() {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        queue().add(new JsonObjectRequest(Request.Method.GET, url("/me"), null, future, future));
        try {
            // A timeout, an interruption, a failed request or a missing name all come back as
            // null.
            return future.get(15, TimeUnit.SECONDS).optString("name", null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Creates a live video on the target (null: the user's timeline) with the given title and privacy. */
    public static FacebookLiveRequest create(String targetId, String title, String privacy, LoginCallback callback) {
        Map<String, String> body = new HashMap<>();
        body.put("title", title);
        body.put("privacy", privacy);
        // Posts to /{targetId}/live_videos, or to /me/live_videos for a null target; id,
        // stream_url and stream_key go to the callback, with an empty string for any missing
        // field.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url("/" + (targetId == null ? "me" : targetId) + "/live_videos"), new JSONObject(body),
                response -> callback.onSuccess(response.optString("id"), response.optString("stream_url"),
                        response.optString("stream_key")),
                error -> callback.onFailure());
        queue().add(request);
        return new FacebookLiveRequest(request);
    }

    public static FacebookLiveRequest create(String targetId, CreateCallback callback) {
        // Same address as the other create, but with an empty body; NoConnectionError or
        // TimeoutError goes to onConnectionFailed, and any other error goes to onFailure.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url("/" + (targetId == null ? "me" : targetId) + "/live_videos"), new JSONObject(),
                response -> callback.onSuccess(response.optString("id")),
                error -> {
                    if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                        callback.onConnectionFailed();
                    } else {
                        callback.onFailure();
                    }
                });
        queue().add(request);
        return new FacebookLiveRequest(request);
    }

    public static void cancel(FacebookLiveRequest request) {
        if (request != null) {
            request.cancel();
        }
    }

    /** Asks for the page of a live video; a request with no answer in time is cancelled. */
    public static FacebookLiveRequest requestShareUrl(String liveVideoId, ShareUrlCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url("/" + liveVideoId) + "&fields=permalink_url", null,
                response -> callback.onSuccess(response.optString("permalink_url")),
                error -> {
                    // A timeout is reported as onCancel and any other error as onFailure.
                    if (error instanceof TimeoutError) {
                        callback.onCancel();
                    } else {
                        callback.onFailure();
                    }
                });
        queue().add(request);
        return new FacebookLiveRequest(request);
    }

    /** The page address as shown: without its scheme. */
    public static String formatShareUrl(String url) {
        return url == null ? null : url.replaceFirst("^https?://", "");
    }

    public static String getPermalink(String liveVideoId) {
        // Built locally with no request, so it is ready as soon as the video id is known.
        return "https://www.facebook.com/video.php?v=" + liveVideoId;
    }
}
