/*
 * Sends reply changes through MessageRobotApi.send, using one path per action, and turns its
 * result and error handlers into the two-method callbacks. save serialises the whole ReplyItem
 * with Gson as the request body, while delete sends only the id.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.reply;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.model.ReplyItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.MessageRobotApi;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Saves and deletes the message robot's custom replies on the robot server.
 */
public class CustomReplyManager {

    public interface SaveCallback {
        void onSuccess();

        void onFailure(String reason);
    }

    public interface DeleteCallback {
        void onSuccess();

        void onFailure(String reason);
    }

    public static void save(ReplyItem item, SaveCallback callback) {
        MessageRobotApi.send("robot/replies", new Gson().toJsonTree(item).getAsJsonObject(), reply -> callback.onSuccess(),
                e -> callback.onFailure(e.getMessage()));
    }

    public static void delete(long id, DeleteCallback callback) {
        // The body carries only the id; for example, id 42 gives {"id":42}.
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        MessageRobotApi.send("robot/replies/delete", body, reply -> callback.onSuccess(), e -> callback.onFailure(e.getMessage()));
    }
}
