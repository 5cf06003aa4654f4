/*
 * Keeps, one per application context, the list of floating views on screen, which
 * FloatingWindowManager adds its little view to and removes it from, and hides or shows all of
 * them at once by visibility. A different application context replaces the instance, and with it
 * the list.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.window;

import android.content.Context;
import android.view.View;

import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.FloatingWindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the list of floating windows on screen; show() brings up the little floating view.
 */
public class FloatingWindowController {
    private static FloatingWindowController instance;

    private final Context context;
    private final List<View> windows = new ArrayList<>();

    private FloatingWindowController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FloatingWindowController getInstance(Context context) {
        // one per application
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FloatingWindowController(context);
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }

    public void show() {
        FloatingWindowManager.getInstance(context).show();
    }

    /** Shows again the floating windows hideWindow hid. */
    public void showWindow() {
        // Only visibility changes: the views stay attached, so hideWindow then showWindow restores
        // them without adding them again.
        for (View window : windows) {
            window.setVisibility(View.VISIBLE);
        }
    }

    public void hideWindow() {
        for (View window : windows) {
            window.setVisibility(View.GONE);
        }
    }

    /**
     * The live list, not a copy: FloatingWindowManager and FloatingWindowCleaner change it in
     * place.
     */
    public List<View> getWindows() {
        return windows;
    }
}
