/*
 * Sends subscribe, unsubscribe and subscription-state requests for a channel through
 * MessageRobotApi. Every callback is wrapped by ifCurrent or ifCurrentError, which record the
 * static generation when the request is sent. cancelAll raises the generation, so answers to all
 * earlier requests, success or failure, are dropped. Subscribe failures split into a 403 refusal,
 * which disables subscribing, and any other error.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.detail;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.MessageRobotApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception.YouTubeJsonResponseException;
import com.google.gson.JsonObject;

/**
 * The signed-in account's YouTube subscriptions: subscribe, unsubscribe and whether it is
 * subscribed to a channel.
 */
public class SubscribeApi {

    public interface SubscribeCallback {
        void onSuccess(String channelId);

        /** true: YouTube refused for good (the account may not subscribe), so subscribing is disabled. */
        void onFailure(boolean disable);
    }

    public interface SubscriptionStateCallback {
        void onResult(boolean subscribed);

        void onError();
    }

    /**
     * Shared by all three requests and all callers.
     */
    private static int generation;

    /** Drops the answers of the requests sent so far. */
    public static void cancelAll() {
        generation++;
    }

    private static MessageRobotApi.Result ifCurrent(MessageRobotApi.Result result) {
        // Read here, when the wrapper is built as an argument of send, so it holds the generation
        // at the time of sending.
        int requested = generation;
        return reply -> {
            if (requested == generation) {
                result.onResult(reply);
            }
        };
    }

    private static MessageRobotApi.Failure ifCurrentError(MessageRobotApi.Failure failure) {
        int requested = generation;
        return e -> {
            if (requested == generation) {
                failure.onFailure(e);
            }
        };
    }

    private static JsonObject body(String channelId) {
        JsonObject body = new JsonObject();
        body.addProperty("channelId", channelId);
        return body;
    }

    public static void subscribe(String channelId, SubscribeCallback callback) {
        // disable is true only for a YouTubeJsonResponseException with code 403; any other error
        // gives false.
        MessageRobotApi.send("youtube/v3/subscriptions", body(channelId), ifCurrent(reply -> callback.onSuccess(channelId)),
                ifCurrentError(e -> callback.onFailure(e instanceof YouTubeJsonResponseException
                        && ((YouTubeJsonResponseException) e).getErrorDetails().getCode() == 403)));
    }

    public static void unsubscribe(String channelId, SubscribeCallback callback) {
        // Unsubscribe failures never disable subscribing.
        MessageRobotApi.send("youtube/v3/subscriptions/delete", body(channelId), ifCurrent(reply -> callback.onSuccess(channelId)),
                ifCurrentError(e -> callback.onFailure(false)));
    }

    public static void fetchSubscriptionState(String channelId, SubscriptionStateCallback callback) {
        // The reply's "subscribed" field is read as a boolean.
        MessageRobotApi.send("youtube/v3/subscriptions?channelId=" + channelId, null,
                ifCurrent(reply -> callback.onResult(reply.get("subscribed").getAsBoolean())), ifCurrentError(e -> callback.onError()));
    }
}
