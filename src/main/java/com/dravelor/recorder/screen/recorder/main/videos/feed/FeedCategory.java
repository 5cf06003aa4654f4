package com.dravelor.recorder.screen.recorder.main.videos.feed;

/**
 * A category of the video feed.
 */
public class FeedCategory {
    public int id;
    public String name;
}
