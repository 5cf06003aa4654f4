package com.dravelor.recorder.screen.recorder.report.active;

import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Activity reports: each launch of the launcher screen, and one daily-active report a day.
 */
public class ActiveReporter {

    public static void reportLaunch() {
        EventReporter.reportEvent("active", "launch", null);
    }

    /** Sends the day's report and marks the day done. */
    public static void reportDailyActive() {
        EventReporter.reportEvent("active", "daily_active", null);
        AppSettings.setDailyReportDone();
    }
}
