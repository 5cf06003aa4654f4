package com.dravelor.recorder.screen.recorder.report;

import android.os.Bundle;

/**
 * The app's own event log; events go to the EventReporter log.
 */
public class AppLoggerTracker {
    private static final AppLoggerTracker INSTANCE = new AppLoggerTracker();

    public static AppLoggerTracker getInstance() {
        return INSTANCE;
    }

    public void logEvent(String category, Bundle data) {
        EventReporter.reportEvent(category, data);
    }
}
