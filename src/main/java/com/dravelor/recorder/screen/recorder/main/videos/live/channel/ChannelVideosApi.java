/*
 * Requests one page of a channel's videos through MessageRobotApi and parses the reply's "videos"
 * array into LiveVideoInfo objects. A static generation counter, shared by every caller, lets
 * cancelAll drop replies and errors of all requests sent before it.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.channel;

import com.android.volley.VolleyError;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.MessageRobotApi;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.LiveVideoInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A channel's lives from the live server, a page at a time.
 */
class ChannelVideosApi {

    interface ChannelVideosCallback {
        void onSuccess(List<LiveVideoInfo> videos);

        void onFailure(VolleyError error);
    }

    private static int generation;

    static void loadVideos(int page, int size, String channelId, ChannelVideosCallback callback) {
        // Captured when the request is sent; the reply is passed on only if cancelAll has not run
        // since then.
        int requested = generation;
        MessageRobotApi.send("channel/videos?channelId=" + channelId + "&page=" + page + "&size=" + size, null, reply -> {
            if (requested == generation) {
                callback.onSuccess(new Gson().fromJson(reply.get("videos"), new TypeToken<List<LiveVideoInfo>>() {
                }.getType()));
            }
        }, e -> {
            if (requested == generation) {
                // The failure is wrapped in a VolleyError to match the callback's type.
                callback.onFailure(new VolleyError(e));
            }
        });
    }

    /** Replies to requests made so far are dropped. */
    static void cancelAll() {
        generation++;
    }
}
