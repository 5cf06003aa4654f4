/*
 * Asks the server for the signed-in account's own channel through MessageRobotApi.send, which
 * makes the call off the main thread and delivers the reply or exception back on it. The reply is
 * then sorted into exactly one of the three callbacks.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.channel;

import android.text.TextUtils;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.MessageRobotApi;

/**
 * Reads the signed-in account's YouTube channel.
 */
public class ChannelInfoFetcher {

    public static class ChannelInfo {
        private final String title;

        public ChannelInfo(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    public interface ChannelCallback {
        void onSuccess(ChannelInfo info);

        void onEmpty();

        void onError(Exception e);
    }

    public static void fetch(ChannelCallback callback) {
        MessageRobotApi.send("youtube/v3/channels?mine=true", null, reply -> {
            // A missing or empty "title" counts as no channel and goes to onEmpty instead of
            // onSuccess; a failed request goes to onError with its exception.
            String title = reply.has("title") ? reply.get("title").getAsString() : null;
            if (TextUtils.isEmpty(title)) {
                callback.onEmpty();
            } else {
                callback.onSuccess(new ChannelInfo(title));
            }
        }, callback::onError);
    }
}
