package com.dravelor.recorder.screen.recorder.config;

/**
 * Build switch for debug-only logging and checks; off in this release build.
 */
public class DebugConfig {
    public static final boolean DEBUG = false;
    public static final boolean debug = DEBUG;
    public static final boolean enabled = DEBUG;
    public static final boolean isDebug = DEBUG;
}
