package com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.panel;

/**
 * The expanded floating panel. dismiss() closes it if it is open.
 */
public class FloatingPanel {
    private static boolean showing;

    public static void dismiss() {
        showing = false;
    }
}
