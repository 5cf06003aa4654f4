package com.dravelor.recorder.screen.recorder.main.control;

/**
 * Process-wide recorder flags: isRunning while a recording runs, isBusy while one is starting or
 * stopping, living while a live broadcast runs, inForeground while the player is in front.
 */
public class RecorderState {
    public static volatile boolean isRunning;
    public static volatile boolean isBusy;
    public static volatile boolean living;
    /** True while the picture preview is on screen. */
    public static volatile boolean imagePreviewVisible;
    public static volatile boolean inForeground;
    /** A player page shows its video fullscreen. */
    public static volatile boolean inFullscreen;
}
