package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube;

import com.google.gson.JsonObject;

/**
 * Another account's YouTube channel, as the live pages show it. Blocks; null when it cannot be had.
 */
public class YoutubeApi2 {

    public static class YoutubeChannelInfo {
        public boolean verified;
        public long subscriberCount;
    }

    public static YoutubeChannelInfo getChannel(String channelId) {
        try {
            JsonObject channel = YoutubeApi.call("youtube/v3/channels?id=" + channelId, null);
            YoutubeChannelInfo info = new YoutubeChannelInfo();
            info.verified = channel.has("verified") && channel.get("verified").getAsBoolean();
            info.subscriberCount = channel.get("subscriberCount").getAsLong();
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
