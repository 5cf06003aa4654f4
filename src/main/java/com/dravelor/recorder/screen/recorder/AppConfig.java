package com.dravelor.recorder.screen.recorder;

/**
 * Build-time switches of the recorder program.
 */
public class AppConfig {
    /** The live features (live tab, feed start button) are built in. */
    public static boolean liveFeatureEnabled = true;
    /** Debug output (stack traces of handled errors). */
    public static boolean DEBUG = false;
    public static boolean debug = DEBUG;
    /** The partner live app's features: gifts for lives, synced lives, its VIP badge. */
    public static boolean giftEnabled = true;
    public static boolean rushEnabled = true;
    public static boolean rushGamingVipEnabled = true;
}
