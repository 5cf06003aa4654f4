package com.dravelor.recorder.screen.recorder.main.videos.live.model;

/**
 * A YouTube channel as the live pages show it, with the viewer's subscription to it and its
 * donate page.
 */
public class LiveChannelInfo {
    public String channelId;
    public String name;
    public String channelName;
    public String description;
    public String avatarUrl;
    public long subscriberCount;
    public long viewCount;
    public boolean subscriberCountHidden;
    public boolean subscribeButtonHidden;
    public boolean subscribeDisabled;
    public boolean subscribed;
    public boolean verified;
    public DonateInfo donateInfo;
    /** "live", "upcoming" or "none". */
    public String liveType;

    public boolean isVerified() {
        return verified;
    }

    public String getLiveType() {
        return liveType;
    }
}
