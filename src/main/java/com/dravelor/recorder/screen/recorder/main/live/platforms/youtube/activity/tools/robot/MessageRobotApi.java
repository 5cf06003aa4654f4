package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot;

import com.dravelor.recorder.audio.videoeditor.data.remote.live.youtube.robot.MessageRobotResponse.RemoteConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.YoutubeApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.model.MessageRobotSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception.YouTubeJsonResponseException;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The message robot's server: its settings and custom replies for the account, and making the
 * robot a moderator of the account's live chat. Callbacks run on the main thread.
 */
public class MessageRobotApi {

    public interface RemoteInfoCallback {
        void onSuccess(RemoteConfig remoteConfig);

        void onFailure(String error);
    }

    public interface SettingsCallback {
        void onSuccess();

        void onFailure(String error);
    }

    public interface ModeratorCallback {
        void onSuccess(String accountId);

        /** 2: the account cannot stream live (so has no chat); 1: any other failure. */
        void onFailure(int code);
    }

    public interface Result {
        void onResult(JsonObject reply);
    }

    public interface Failure {
        void onFailure(Exception e);
    }

    /** Sends a request off the main thread and hands its reply or failure back on it. */
    public static void send(String path, JsonObject body, Result result, Failure failure) {
        ThreadUtils.runOnBackground(() -> {
            try {
                JsonObject reply = YoutubeApi.call(path, body);
                ThreadUtils.runOnUiThread(() -> result.onResult(reply));
            } catch (Exception e) {
                ThreadUtils.runOnUiThread(() -> failure.onFailure(e));
            }
        });
    }

    public static void getRemoteInfo(RemoteInfoCallback callback) {
        send("robot/config", null, reply -> callback.onSuccess(new Gson().fromJson(reply, RemoteConfig.class)),
                e -> callback.onFailure(e.getMessage()));
    }

    public static void applySettings(MessageRobotSettings settings, SettingsCallback callback) {
        send("robot/config", new Gson().toJsonTree(settings).getAsJsonObject(), reply -> callback.onSuccess(),
                e -> callback.onFailure(e.getMessage()));
    }

    public static void authorizeModerator(ModeratorCallback callback) {
        send("robot/moderator", new JsonObject(), reply -> callback.onSuccess(reply.get("accountId").getAsString()),
                e -> callback.onFailure(e instanceof YouTubeJsonResponseException
                        && ((YouTubeJsonResponseException) e).getErrorDetails().getCode() == 403 ? 2 : 1));
    }
}
