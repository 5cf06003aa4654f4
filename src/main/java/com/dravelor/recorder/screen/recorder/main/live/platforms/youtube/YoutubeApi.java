/*
 * Wraps blocking HTTP calls to the YouTube live endpoints behind one method, call. call prefixes
 * the path with LiveConfig.getApiUrl() and adds a bearer token when YoutubeAccountManager has one.
 * It sends a POST with a JSON body, or a GET when there is none. Non-2xx answers become
 * YouTubeJsonResponseException, built from the status and body. A 2xx body must be a JSON object.
 * Each channel getter makes its own request. The broadcast, stream, bind and transition methods
 * each post a small JSON body and return the server's object.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception.YouTubeJsonResponseException;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The YouTube live API as the recorder uses it: the signed-in channel, broadcasts, their ingest
 * streams and live chat, at the server LiveConfig.getApiUrl() names. Calls block; run them off the
 * main thread. A failed call throws YouTubeJsonResponseException with the server's error.
 */
public class YoutubeApi {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One OkHttpClient is shared by all calls, so they share its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** Sends one request; a null body is a GET. */
    public static JsonObject call(String path, JsonObject body) throws IOException, YouTubeJsonResponseException {
        // Paths have no leading slash, so the base URL must end with one for the two to join.
        Request.Builder builder = new Request.Builder().url(LiveConfig.getApiUrl() + path);
        // The token is read on every call, so a refreshed token applies to the next request. With
        // no token, the request is sent unauthenticated.
        String token = YoutubeAccountManager.getInstance().getAccessToken();
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        if (body != null) {
            builder.post(RequestBody.create(JSON, body.toString()));
        }
        // try-with-resources closes the response, and with it the body, on both the success and
        // error paths.
        try (Response response = client.newCall(builder.build()).execute()) {
            // OkHttp counts only status codes 200 to 299 as successful.
            if (!response.isSuccessful()) {
                throw new YouTubeJsonResponseException(YouTubeJsonResponseException.parseError(response.code(), response.body()));
            }
            // A body that is not a JSON object makes getAsJsonObject throw IllegalStateException
            // rather than one of the declared exceptions.
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    public static JsonObject getChannel() throws IOException, YouTubeJsonResponseException {
        return call("youtube/v3/channels?mine=true", null);
    }

    public static long getSubscriberCount() throws IOException, YouTubeJsonResponseException {
        // Each of these getters makes a fresh channel request. A field missing from the answer
        // makes get return null, and the call then throws NullPointerException.
        return getChannel().get("subscriberCount").getAsLong();
    }

    public static boolean isEmbedEnabled() throws IOException, YouTubeJsonResponseException {
        return getChannel().get("embedEnabled").getAsBoolean();
    }

    public static boolean isLiveStreamingEnabled() throws IOException, YouTubeJsonResponseException {
        return getChannel().get("liveStreamingEnabled").getAsBoolean();
    }

    public static JsonObject insertBroadcast(String title, String description, String privacy, String categoryId) throws IOException, YouTubeJsonResponseException {
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        body.addProperty("description", description);
        body.addProperty("privacyStatus", privacy);
        body.addProperty("categoryId", categoryId);
        return call("youtube/v3/liveBroadcasts", body);
    }

    /**
     * The resolution and latency are sent as the caller's strings, unchanged.
     */
    public static JsonObject insertStream(String resolution, String latency) throws IOException, YouTubeJsonResponseException {
        JsonObject body = new JsonObject();
        body.addProperty("resolution", resolution);
        body.addProperty("latencyPreference", latency);
        return call("youtube/v3/liveStreams", body);
    }

    /**
     * Attaches the ingest stream with streamId to the broadcast with broadcastId.
     */
    public static JsonObject bind(String broadcastId, String streamId) throws IOException, YouTubeJsonResponseException {
        JsonObject body = new JsonObject();
        body.addProperty("id", broadcastId);
        body.addProperty("streamId", streamId);
        return call("youtube/v3/liveBroadcasts/bind", body);
    }

    /** Moves a broadcast to "live" or "complete". */
    public static JsonObject transition(String broadcastId, String status) throws IOException, YouTubeJsonResponseException {
        JsonObject body = new JsonObject();
        body.addProperty("id", broadcastId);
        body.addProperty("broadcastStatus", status);
        return call("youtube/v3/liveBroadcasts/transition", body);
    }
}
