package com.dravelor.recorder.screen.recorder;

/**
 * Build-time switches of the recorder program.
 */
public class AppConfig {
    /** The live features (live tab, feed start button) are built in. */
    public static boolean liveFeatureEnabled = true;
}
