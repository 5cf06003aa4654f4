package com.dravelor.recorder.screen.recorder.main.live.common;

import android.content.Context;
import android.content.res.Configuration;

import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.controller.FacebookLiveController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.model.FacebookLiveInfo;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.controller.TamagoLiveController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.settings.TamagoLiveSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.config.TwitchLiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.manager.TwitchLiveManager;

/**
 * Live broadcast state: the platform being streamed to, its settings and its live controller; its
 * windows are laid out for the orientation of the last configuration.
 */
public class LiveManager {
    private static int orientation = Configuration.ORIENTATION_UNDEFINED;

    public enum LivePlatform {
        YOUTUBE, FACEBOOK, TWITCH, TAMAGO, MULTICAST
    }

    private static LivePlatform currentPlatform;
    private static Object liveConfig;
    private static Object liveController;

    /** Chooses the platform to go live on; its settings and controller are made anew. */
    public static void setCurrentPlatform(LivePlatform platform) {
        currentPlatform = platform;
        liveConfig = null;
        liveController = null;
    }

    public static boolean isCurrentPlatform(LivePlatform platform) {
        return currentPlatform == platform;
    }

    /** The settings of the live being prepared on the given platform (the current one). */
    public static Object getLiveConfig(LivePlatform platform) {
        if (liveConfig == null && platform == currentPlatform) {
            if (platform == LivePlatform.TWITCH) {
                liveConfig = new TwitchLiveConfig();
            } else if (platform == LivePlatform.TAMAGO) {
                liveConfig = new TamagoLiveSettings();
            } else if (platform == LivePlatform.FACEBOOK) {
                liveConfig = new FacebookLiveInfo();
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
        }
        return liveController;
    }

    public static Object getSettings(LivePlatform platform) {
        return getLiveConfig(platform);
    }

    public static Object getController() {
        return getLiveManager();
    }

    public static Object getLiveInfo(LivePlatform platform) {
        return getLiveConfig(platform);
    }

    public static Object getLiveController() {
        return getLiveManager();
    }

    /** Leaves the live: no platform is current any more. */
    public static void exitLive(Context context) {
        setCurrentPlatform(null);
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
}
