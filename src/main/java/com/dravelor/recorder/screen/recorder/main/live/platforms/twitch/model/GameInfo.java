package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.model;

/**
 * A Twitch category (game) a live is filed under.
 */
public class GameInfo {
    public String id;
    public String name;
}
