/*
 * Removes each listed floating window from its window manager, empties the list and has
 * FloatingWindowManager forget its little view, so its next show() adds a fresh one.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.window;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.FloatingWindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes every given floating window off the screen and empties the list.
 */
public class FloatingWindowCleaner {
    public static void removeAll(List<View> windows) {
        // Iterates over a copy; a view no longer attached makes removeView throw
        // IllegalArgumentException, which is caught so the remaining windows are still removed.
        for (View window : new ArrayList<>(windows)) {
            WindowManager wm = (WindowManager) window.getContext().getSystemService(Context.WINDOW_SERVICE);
            try {
                wm.removeView(window);
            } catch (IllegalArgumentException e) {
                // not attached any more
            }
        }
        windows.clear();
        FloatingWindowManager.reset();
    }
}
