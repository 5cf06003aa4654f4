/*
 * Holds a Twitch user's id, name and channel address.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.model;

public class TwitchUserInfo {
    public String userId;
    public String name;
    public String channelUrl;
}
