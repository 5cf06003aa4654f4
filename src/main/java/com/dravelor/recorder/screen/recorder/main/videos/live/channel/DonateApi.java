/*
 * Fetches a channel's donation info and parses the whole reply as DonateInfo. It can do so
 * asynchronously through MessageRobotApi or with a blocking YoutubeApi call. The asynchronous path
 * uses a static generation counter, so cancelAll drops answers of requests sent earlier; the
 * blocking path is not affected by it.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.channel;

import com.android.volley.VolleyError;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.YoutubeApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.MessageRobotApi;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.DonateInfo;
import com.google.gson.Gson;

/**
 * A channel's donate page from the donation server.
 */
public class DonateApi {

    public interface DonateCallback {
        void onSuccess(DonateInfo info);

        void onFailure(VolleyError error);
    }

    private static int generation;

    public static void fetchDonateInfo(String channelId, DonateCallback callback) {
        int requested = generation;
        MessageRobotApi.send("donation/info?channelId=" + channelId, null, reply -> {
            if (requested == generation) {
                // The whole reply maps to DonateInfo, unlike channel videos, which read one field
                // of the reply.
                callback.onSuccess(new Gson().fromJson(reply, DonateInfo.class));
            }
        }, e -> {
            if (requested == generation) {
                callback.onFailure(new VolleyError(e));
            }
        });
    }

    /** Blocks; null when the channel has no donate page or it cannot be had. */
    public static DonateInfo getDonateInfo(String channelId) {
        try {
            return new Gson().fromJson(YoutubeApi.call("donation/info?channelId=" + channelId, null), DonateInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    static void cancelAll() {
        generation++;
    }
}
