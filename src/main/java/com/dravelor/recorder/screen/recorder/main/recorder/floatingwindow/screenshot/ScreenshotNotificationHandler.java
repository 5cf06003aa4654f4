package com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.screenshot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Handles a click on a screenshot notification: an action ending in ".view" opens the screenshot
 * given under "path" in the bundle.
 */
public class ScreenshotNotificationHandler {
    public static void handle(Context context, String action, Bundle bundle) {
        if (bundle == null || action == null || !action.endsWith(".view")) {
            return;
        }
        String path = bundle.getString("path");
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
