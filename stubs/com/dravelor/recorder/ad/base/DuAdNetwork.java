package com.dravelor.recorder.ad.base;

import android.content.Context;

/**
 * STAND-IN for the ad network SDK's entry point (an ad service, not rebuilt here): it keeps the
 * configuration the app hands it and serves no ads.
 */
public class DuAdNetwork {

    private static Context context;
    private static String config;
    private static String environment;
    private static String launchChannel;

    public static void init(Context ctx, String jsonConfig) {
        context = ctx.getApplicationContext();
        config = jsonConfig;
    }

    public static void setEnvironment(String env) {
        environment = env;
    }

    public static void setLaunchChannel(String channel) {
        launchChannel = channel;
    }
}
