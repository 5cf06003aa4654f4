/*
 * Collects what one multicast live needs before it starts: the title for each platform, each
 * platform's own live object, and a bitmask of the chosen platforms. The controller reads the mask
 * to decide which platforms to make and writes each stream address back into the matching object.
 * The platform objects are final and created with the settings, so they last as long as this
 * instance.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.data;

import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.model.FacebookLiveInfo;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.config.TwitchLiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.stream.YoutubeStreamManager;

/**
 * The multicast live being prepared: the platforms it goes to (bits: 1 YouTube, 2 Facebook,
 * 4 Twitch), the title on each and each platform's live.
 */
public class MultiCastSettings {

    public static class Titles {
        private String youtubeTitle;
        private String youtubeDescription;
        private String facebookTitle;
        private String twitchTitle;

        public String getYoutubeTitle() {
            return youtubeTitle;
        }

        public void setYoutubeTitle(String title) {
            youtubeTitle = title;
        }

        public String getYoutubeDescription() {
            return youtubeDescription;
        }

        public void setYoutubeDescription(String description) {
            youtubeDescription = description;
        }

        public String getFacebookTitle() {
            return facebookTitle;
        }

        public void setFacebookTitle(String title) {
            facebookTitle = title;
        }

        public String getTwitchTitle() {
            return twitchTitle;
        }

        public void setTwitchTitle(String title) {
            twitchTitle = title;
        }
    }

    public final Titles liveInfo = new Titles();
    public final FacebookLiveInfo facebookLiveInfo = new FacebookLiveInfo();
    public final YoutubeStreamManager youtubeInfo = new YoutubeStreamManager();
    public final TwitchLiveConfig twitchLiveInfo = new TwitchLiveConfig();
    /**
     * Starts at 0, meaning no platform is chosen.
     */
    private int platforms;

    public void addPlatform(int platform) {
        // Adding a bit twice changes nothing. For example, adding 1 and then 4 gives 5.
        platforms |= platform;
    }

    public void removePlatform(int platform) {
        // Removing a bit that is not set changes nothing; removing 2 from 5 leaves 5.
        platforms &= ~platform;
    }

    public boolean isPlatformEnabled(int platform) {
        // With a combined argument, this is true when any one of its bits is set:
        // isPlatformEnabled(3) on mask 2 is true.
        return (platforms & platform) != 0;
    }
}
