package com.dravelor.recorder.screen.recorder.main.live.platforms;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.utils.PackageUtils;

/**
 * Things a live platform's settings open: the live on the platform, and the picture shown while
 * the live is paused.
 */
public class LivePlatformHelper {

    public static void openPlatformLive(String platform, Context context) {
        String url = LiveConfig.getLiveUrl();
        if (url != null) {
            PackageUtils.openUrl(context, url);
        }
    }

    public static void applyCover(Context context, String path) {
        LiveConfig.setPauseCover(path);
    }
}
