/*
 * prepare creates and shows a non-cancelable dialog and stores it under its activity. execute then
 * runs the task on the ThreadUtils background pool. Whether the task returns or throws, execute
 * removes that activity's dialog and dismisses it on the main thread. prepare has to come first
 * for a dialog to exist.
 */
package com.dravelor.recorder.screen.recorder.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.util.WeakHashMap;

/**
 * Runs a named task for a screen in the background: prepare shows the screen's wait dialog,
 * execute runs the task and closes the dialog when it ends.
 */
public class TaskHelper {
    private static final WeakHashMap<Activity, ProgressDialog> dialogs = new WeakHashMap<>();

    public static void prepare(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialogs.put(activity, dialog);
        dialog.show();
    }

    public static void execute(final Activity activity, final String name, final Runnable task) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("TaskHelper", "run " + name);
                try {
                    task.run();
                } finally {
                    // The finally block closes the dialog even when the task throws; the exception
                    // still propagates on the background thread afterwards.
                    ThreadUtils.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // Removing rather than reading the entry means a second finish for the
                            // same activity finds nothing. An execute without a prior prepare
                            // likewise closes nothing.
                            ProgressDialog dialog = dialogs.remove(activity);
                            // Only a dialog still on screen is dismissed.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }
}
