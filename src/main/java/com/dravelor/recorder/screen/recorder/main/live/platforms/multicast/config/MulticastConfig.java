package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.config;

/**
 * Multicast live settings: the longest a live may run.
 */
public class MulticastConfig {
    public static long maxLiveTimeMs = 2 * 60 * 60 * 1000;
}
