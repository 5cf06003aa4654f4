package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity.adapter;

/**
 * A row of the multicast settings: its id (the click the screen gets), title, shown value and
 * whether it is loading.
 */
public class MultiCastSettingItem {

    /** The sign-out row of one signed-in platform; its message names the account. */
    public static class Entry extends MultiCastSettingItem {
        public enum Platform {
            YOUTUBE, FACEBOOK, TWITCH
        }

        public final Platform platform;
        public final String message;

        public Entry(int id, String title, Platform platform, String message) {
            super(id, title);
            this.platform = platform;
            this.message = message;
            value = message;
        }
    }

    public final int id;
    public final String title;
    public String value;
    public boolean loading;

    public MultiCastSettingItem(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
