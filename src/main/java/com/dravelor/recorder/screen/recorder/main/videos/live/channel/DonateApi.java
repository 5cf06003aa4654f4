package com.dravelor.recorder.screen.recorder.main.videos.live.channel;

import com.android.volley.VolleyError;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.MessageRobotApi;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.DonateInfo;
import com.google.gson.Gson;

/**
 * A channel's donate page from the donation server.
 */
class DonateApi {

    interface DonateCallback {
        void onSuccess(DonateInfo info);

        void onFailure(VolleyError error);
    }

    private static int generation;

    static void fetchDonateInfo(String channelId, DonateCallback callback) {
        int requested = generation;
        MessageRobotApi.send("donation/info?channelId=" + channelId, null, reply -> {
            if (requested == generation) {
                callback.onSuccess(new Gson().fromJson(reply, DonateInfo.class));
            }
        }, e -> {
            if (requested == generation) {
                callback.onFailure(new VolleyError(e));
            }
        });
    }

    static void cancelAll() {
        generation++;
    }
}
