package com.dravelor.recorder.screen.recorder.utils;

import java.util.Locale;

/**
 * Number formats for the recorder's pages: a byte count in megabytes with two decimals.
 */
public class EmailValidator {

    public static String formatMegabytes(long bytes) {
        return String.format(Locale.US, "%.2f", bytes / 1024f / 1024f);
    }
}
