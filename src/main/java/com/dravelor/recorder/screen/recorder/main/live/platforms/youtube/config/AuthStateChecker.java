package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.config;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;

/**
 * Whether the YouTube account's authorization must be renewed (then the settings show a dot).
 */
public class AuthStateChecker {
    public static boolean isAuthorized() {
        return YoutubeAccountManager.getInstance().isNeedRefresh();
    }
}
