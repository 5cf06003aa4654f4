package com.dravelor.recorder.screen.recorder.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them.
 */
public class DateUtils {
    /** Today's date and time, e.g. "2026-12-17 10:57". */
    public static String getDateString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }
}
