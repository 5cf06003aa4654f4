package com.dravelor.recorder.screen.recorder.main.live.common;

import android.content.Context;
import android.content.res.Configuration;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.controller.YoutubeLiveController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.stream.YoutubeStreamManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;

/**
 * Live broadcast state: the platform being set up (entered when its create screen takes the
 * platform's instance, left when the live is released) and its controller; its windows are laid
 * out for the orientation of the last configuration.
 */
public class LiveManager {
    private static int orientation = Configuration.ORIENTATION_UNDEFINED;

    public enum LivePlatform {
        YOUTUBE, FACEBOOK, TWITCH, TAMAGO, MULTICAST, RTMP
    }

    private static LivePlatform current;
    private static YoutubeStreamManager youtubeStream;
    private static YoutubeLiveController youtubeController;

    public static void onConfigurationChanged(Configuration newConfig) {
        orientation = newConfig.orientation;
    }

    public static boolean isEnabled(LivePlatform platform) {
        return current == platform;
    }

    /** Enters the platform and gives its stream manager. */
    public static synchronized Object getPlatformInstance(LivePlatform platform) {
        current = platform;
        if (platform == LivePlatform.YOUTUBE) {
            if (youtubeStream == null) {
                youtubeStream = new YoutubeStreamManager();
                youtubeController = new YoutubeLiveController(youtubeStream);
            }
            return youtubeStream;
        }
        return null;
    }

    /** The controller of the platform entered. */
    public static Object getController() {
        return current == LivePlatform.YOUTUBE ? youtubeController : null;
    }

    /** Leaves the platform; its next create screen starts a new live. */
    public static synchronized void releaseLive(Context context) {
        current = null;
        youtubeStream = null;
        youtubeController = null;
    }

    /** Forgets the signed-out account's live. */
    public static void clearLiveData(Context context) {
        LiveConfig.setLiveUrl(null);
        LiveConfig.setShareLink(null);
        releaseLive(context);
    }
}
