package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.activity;

import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.FacebookLiveApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config.FacebookConfigStore;

/**
 * What the Facebook settings screen shows and changes: the user's name, the share text and the
 * stored resolution.
 */
public class FacebookLiveConfig {

    public String getUserName() {
        return AppSettings.getFacebookUserName();
    }

    /** The link of the last live video, once one was made. */
    public String getDescription() {
        String videoId = FacebookConfigStore.getInstance().getVideoId();
        return videoId == null ? null : FacebookLiveApi.getPermalink(videoId);
    }

    public int getResolution() {
        return FacebookConfigStore.getInstance().getResolution();
    }

    public void setResolution(int resolution) {
        FacebookConfigStore.getInstance().setResolution(resolution);
    }
}
