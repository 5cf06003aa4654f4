package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data;

/**
 * A Facebook page a live can be posted to.
 */
public class FacebookPrivacyTarget {
    public String id;
    public String name;
    public String avatarUrl;

    @Override
    public String toString() {
        return name + "(" + id + ")";
    }
}
