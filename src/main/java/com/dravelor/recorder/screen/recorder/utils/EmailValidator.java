package com.dravelor.recorder.screen.recorder.utils;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Number formats for the recorder's pages, text forms of numbers the user types, and titles as
 * the live platforms take them.
 */
public class EmailValidator {

    /** A byte count in megabytes with two decimals. */
    public static String formatMegabytes(long bytes) {
        return String.format(Locale.US, "%.2f", bytes / 1024f / 1024f);
    }

    /** At most two decimals, without trailing zeros: 12.50 gives "12.5", 3.0 gives "3". */
    public static String formatDecimal(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** Text the platforms take in titles: angle brackets are dropped. */
    public static String sanitize(String text) {
        return text == null ? null : text.replaceAll("[<>]", "");
    }
}
