package com.dravelor.recorder.screen.recorder.main.videos.youtube;

/**
 * YouTube helper; release() lets go of the YouTube player and client, of which none is held
 * without the YouTube API.
 */
public class YoutubeHelper {
    public static void release() {
    }
}
