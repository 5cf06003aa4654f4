package com.dravelor.recorder.screen.recorder.main.videos.live.model;

/**
 * A YouTube video as YouTube describes it: title, cover and the channel it belongs to.
 */
public class YoutubeVideoInfo {
    public String title;
    public String thumbnailUrl;
    public String channelId;
}
