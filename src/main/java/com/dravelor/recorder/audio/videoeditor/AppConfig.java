package com.dravelor.recorder.audio.videoeditor;

/**
 * Build-wide switches of the editor program. Both are off in this build.
 */
public class AppConfig {
    /**
     * Debug build: test ad units, and a failed ad load throws to show a missing launch.
     */
    public static boolean debugMode = false;

    /**
     * Test build: settings show their test entries.
     */
    public static final boolean TEST_MODE = false;
}
