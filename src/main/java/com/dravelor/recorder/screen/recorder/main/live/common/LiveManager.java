package com.dravelor.recorder.screen.recorder.main.live.common;

import android.content.Context;
import android.content.res.Configuration;

import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.controller.FacebookLiveController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.model.FacebookLiveInfo;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.data.MultiCastSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.live.MulticastConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.controller.TamagoLiveController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.settings.TamagoLiveSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.config.TwitchLiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.manager.TwitchLiveManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.controller.YoutubeLiveController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.stream.YoutubeStreamManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;

/**
 * Live broadcast state: the platform being set up (chosen, or entered when its create screen takes
 * the platform's instance; left when the live is released), its settings and its live controller;
 * its windows are laid out for the orientation of the last configuration.
 */
public class LiveManager {
    private static int orientation = Configuration.ORIENTATION_UNDEFINED;

    public enum LivePlatform {
        YOUTUBE, FACEBOOK, TWITCH, TAMAGO, MULTICAST, RTMP
    }

    private static LivePlatform currentPlatform;
    private static Object liveConfig;
    private static Object liveController;
    private static YoutubeStreamManager youtubeStream;
    private static YoutubeLiveController youtubeController;

    /** Chooses the platform to go live on; its settings and controller are made anew. */
    public static void setCurrentPlatform(LivePlatform platform) {
        currentPlatform = platform;
        liveConfig = null;
        liveController = null;
    }

    public static boolean isCurrentPlatform(LivePlatform platform) {
        return currentPlatform == platform;
    }

    /** The settings of the live being prepared on the given platform, which its create screen makes current. */
    public static Object getLiveConfig(LivePlatform platform) {
        if (platform != currentPlatform) {
            setCurrentPlatform(platform);
        }
        if (liveConfig == null) {
            if (platform == LivePlatform.TWITCH) {
                liveConfig = new TwitchLiveConfig();
            } else if (platform == LivePlatform.TAMAGO) {
                liveConfig = new TamagoLiveSettings();
            } else if (platform == LivePlatform.FACEBOOK) {
                liveConfig = new FacebookLiveInfo();
            } else if (platform == LivePlatform.MULTICAST) {
                liveConfig = new MultiCastSettings();
            }
        }
        return liveConfig;
    }

    /** The controller that runs the live on the current platform. */
    public static Object getLiveManager() {
        if (liveController == null && currentPlatform == LivePlatform.TWITCH) {
            liveController = new TwitchLiveManager((TwitchLiveConfig) getLiveConfig(LivePlatform.TWITCH));
        } else if (liveController == null && currentPlatform == LivePlatform.TAMAGO) {
            liveController = new TamagoLiveController((TamagoLiveSettings) getLiveConfig(LivePlatform.TAMAGO));
        } else if (liveController == null && currentPlatform == LivePlatform.FACEBOOK) {
            liveController = new FacebookLiveController((FacebookLiveInfo) getLiveConfig(LivePlatform.FACEBOOK));
        } else if (liveController == null && currentPlatform == LivePlatform.MULTICAST) {
            liveController = new MulticastConfig((MultiCastSettings) getLiveConfig(LivePlatform.MULTICAST));
        }
        return liveController;
    }

    public static Object getSettings(LivePlatform platform) {
        return getLiveConfig(platform);
    }

    /** The controller of the platform entered. */
    public static Object getController() {
        return currentPlatform == LivePlatform.YOUTUBE ? youtubeController : getLiveManager();
    }

    public static Object getLiveInfo(LivePlatform platform) {
        return getLiveConfig(platform);
    }

    public static Object getLiveController() {
        return getLiveManager();
    }

    /** Leaves the live: no platform is current any more. */
    public static void exitLive(Context context) {
        releaseLive(context);
    }

    public static void stop(Context context) {
        exitLive(context);
    }

    public static void release(Context context) {
        exitLive(context);
    }

    public static void reset(Context context) {
        exitLive(context);
    }

    /** After a sign-out: the live is left. */
    public static void logout(Context context) {
        exitLive(context);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        orientation = newConfig.orientation;
    }

    public static boolean isEnabled(LivePlatform platform) {
        return currentPlatform == platform;
    }

    /** Enters the platform and gives its stream manager. */
    public static synchronized Object getPlatformInstance(LivePlatform platform) {
        if (platform != currentPlatform) {
            setCurrentPlatform(platform);
        }
        if (platform == LivePlatform.YOUTUBE) {
            if (youtubeStream == null) {
                youtubeStream = new YoutubeStreamManager();
                youtubeController = new YoutubeLiveController(youtubeStream);
            }
            return youtubeStream;
        }
        return null;
    }

    /** Leaves the platform; its next create screen starts a new live. */
    public static synchronized void releaseLive(Context context) {
        setCurrentPlatform(null);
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
