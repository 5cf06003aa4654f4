/*
 * Reads a channel or a video by id through YoutubeApi.call and copies chosen fields into plain
 * objects. Only the channel's id and title, and the video's title, are required. Optional fields
 * fall back to null, false or 0. Any exception is caught and gives null: a network failure, a
 * server error, or a missing required field.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube;

import com.dravelor.recorder.screen.recorder.main.videos.live.model.YoutubeVideoInfo;
import com.google.gson.JsonObject;

/**
 * Another account's YouTube channel and videos, as the live pages show them. Blocks; null when it
 * cannot be had.
 */
public class YoutubeApi2 {

    public static class YoutubeChannelInfo {
        public String channelId;
        public String channelName;
        public String avatarUrl;
        public String description;
        public boolean verified;
        public boolean hideSubscriberCount;
        public long subscriberCount;
        public long viewCount;
    }

    public static YoutubeChannelInfo getChannel(String channelId) {
        try {
            // The id is put into the query exactly as given.
            JsonObject channel = YoutubeApi.call("youtube/v3/channels?id=" + channelId, null);
            YoutubeChannelInfo info = new YoutubeChannelInfo();
            // A missing "id" or "title" makes get return null, and the NullPointerException this
            // causes ends in the catch below.
            info.channelId = channel.get("id").getAsString();
            info.channelName = channel.get("title").getAsString();
            info.avatarUrl = channel.has("photo") ? channel.get("photo").getAsString() : null;
            info.description = channel.has("description") ? channel.get("description").getAsString() : null;
            // An absent flag reads as false.
            info.verified = channel.has("verified") && channel.get("verified").getAsBoolean();
            info.hideSubscriberCount = channel.has("hiddenSubscriberCount") && channel.get("hiddenSubscriberCount").getAsBoolean();
            // An absent count reads as 0, so it cannot be told apart from a real count of zero.
            info.subscriberCount = channel.has("subscriberCount") ? channel.get("subscriberCount").getAsLong() : 0;
            info.viewCount = channel.has("viewCount") ? channel.get("viewCount").getAsLong() : 0;
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public static YoutubeVideoInfo getVideoInfo(String videoId) {
        try {
            JsonObject video = YoutubeApi.call("youtube/v3/videos?id=" + videoId, null);
            YoutubeVideoInfo info = new YoutubeVideoInfo();
            info.title = video.get("title").getAsString();
            info.thumbnailUrl = video.has("thumbnailUrl") ? video.get("thumbnailUrl").getAsString() : null;
            // An absent channel id stays null.
            info.channelId = video.has("channelId") ? video.get("channelId").getAsString() : null;
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
