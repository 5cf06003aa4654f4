package com.dravelor.recorder.screen.recorder.main.videos.live.model;

/**
 * A channel's donate page: whether donations are on and the page's address.
 */
public class DonateInfo {
    public boolean enabled;
    public String url;
}
