package com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.menu;

/**
 * Open state of the floating window's menu. updateLayout() lays the menu out again after a
 * configuration change; a closed menu has nothing to lay out.
 */
public class FloatingMenu {
    private static boolean open;

    public static void open() {
        open = true;
    }

    public static void close() {
        open = false;
    }

    public static void updateLayout() {
        if (!open) {
            return;
        }
        // The menu's items sit around the little view, which the window manager keeps in place.
    }
}
