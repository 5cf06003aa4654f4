package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import android.app.Activity;

/**
 * Traces the record permission prompt: its dialog closing and its screen going away.
 */
class PermissionHelper {
    static void onPromptDialogDismissed() {
        PermissionReporter.trace("record_prompt_dialog_dismissed");
    }

    static void onPromptActivityDestroyed(Activity activity) {
        PermissionReporter.trace("record_prompt_activity_destroy " + activity.isFinishing());
    }
}
