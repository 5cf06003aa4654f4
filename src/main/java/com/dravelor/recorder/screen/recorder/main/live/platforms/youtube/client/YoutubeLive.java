package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.client;

/**
 * YouTube live client. The YouTube API is not served here, so init() sets up no client.
 */
public class YoutubeLive {
    public static void init() {
    }
}
