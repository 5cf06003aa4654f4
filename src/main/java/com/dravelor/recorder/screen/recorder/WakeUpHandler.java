package com.dravelor.recorder.screen.recorder;

import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.FloatingWindowManager;

/**
 * Run when the hourly job wakes the app: unless the user quit, a floating window that is gone is
 * brought back, as after the process died.
 */
public class WakeUpHandler {
    public static void handle() {
        DuRecorderApplication app = (DuRecorderApplication) DuRecorderApplication.getAppContext();
        if (app == null || AppSettings.isUserVoluntarilyQuit()) {
            return;
        }
        if (!FloatingWindowManager.getInstance(app).isShowing()) {
            app.onProcessDied(false, "job");
        }
        AliveEventHandler.handle();
    }
}
