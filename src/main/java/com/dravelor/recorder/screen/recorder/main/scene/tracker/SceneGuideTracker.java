package com.dravelor.recorder.screen.recorder.main.scene.tracker;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Reports the scene guides (the notifications that offer to record in a scene) the user opens.
 */
public class SceneGuideTracker {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void track(String type) {
        EventReporter.reportEvent("scene_guide", "click", type);
    }
}
