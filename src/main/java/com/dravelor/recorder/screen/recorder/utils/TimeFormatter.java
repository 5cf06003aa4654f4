/*
 * Turns milliseconds into whole seconds, dropping any remainder, and splits them into hours,
 * minutes and seconds; formatDuration is the same call.
 */
package com.dravelor.recorder.screen.recorder.utils;

import java.util.Locale;

/**
 * Recording times as "mm:ss", or "h:mm:ss" from one hour on.
 */
public class TimeFormatter {

    public static String formatTime(long millis) {
        // Negative input clamps to 0, giving "00:00".
        long seconds = Math.max(0L, millis) / 1000;
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        // Example: 3,725,000 ms is 3725 s, which is 1 h, 2 m and 5 s, so "1:02:05".
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String formatDuration(long millis) {
        return formatTime(millis);
    }
}
