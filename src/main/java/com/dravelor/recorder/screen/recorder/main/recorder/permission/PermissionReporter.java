package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.utils.Logger;

/**
 * Events of the permission screens ("permission" category), their failures and their trace.
 */
class PermissionReporter {
    static void report(String action) {
        EventReporter.reportEvent("permission", action, null);
    }

    static void reportError(String message, Throwable e) {
        EventReporter.report(message, e);
    }

    static void trace(String message) {
        Logger.d("permission", message);
    }
}
