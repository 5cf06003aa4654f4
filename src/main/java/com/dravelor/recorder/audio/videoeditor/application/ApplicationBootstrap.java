/*
 * Static startup hooks: initAds passes the Application to the AdConfig singleton's init, while
 * trackActivity accepts an activity and does nothing with it.
 */
package com.dravelor.recorder.audio.videoeditor.application;

import android.app.Activity;
import android.app.Application;

import com.dravelor.recorder.audio.videoeditor.ad.AdConfig;

/**
 * Application Initial Module
 *
 */
public class ApplicationBootstrap {
    private static boolean initialized = false;

    public static void initAds(Application context) {
        AdConfig.getInstance().init(context);
    }

    public static void trackActivity(Activity activity) {
    }
}
