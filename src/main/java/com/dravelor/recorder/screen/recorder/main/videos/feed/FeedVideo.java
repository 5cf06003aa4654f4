package com.dravelor.recorder.screen.recorder.main.videos.feed;

import android.text.TextUtils;

/**
 * A video of the feed; two entries with the same address are the same video.
 */
public class FeedVideo {
    public int id;
    public String coverUrl;
    /** Where the viewer stopped watching, in seconds. */
    public int lastPositionSeconds;
    public String title;
    public String description;
    public String videoUrl;
    public String thumbnailUrl;

    @Override
    public boolean equals(Object o) {
        return o instanceof FeedVideo && TextUtils.equals(videoUrl, ((FeedVideo) o).videoUrl);
    }

    @Override
    public int hashCode() {
        return videoUrl == null ? 0 : videoUrl.hashCode();
    }
}
