package com.dravelor.recorder.screen.recorder.main.videos.live.model;

import android.text.TextUtils;

/**
 * A channel's live or past live: its video id, title, cover and whether it is on air now; two
 * entries with the same video id are the same video.
 */
public class LiveVideoInfo {
    public String videoId;
    public String title;
    public String thumbnailUrl;
    public boolean isLive;
    public String liveChatId;
    public LiveChannelInfo channel;

    @Override
    public boolean equals(Object o) {
        return o instanceof LiveVideoInfo && TextUtils.equals(videoId, ((LiveVideoInfo) o).videoId);
    }

    @Override
    public int hashCode() {
        return videoId == null ? 0 : videoId.hashCode();
    }
}
