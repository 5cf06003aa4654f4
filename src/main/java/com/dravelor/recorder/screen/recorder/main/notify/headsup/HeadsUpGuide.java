/*
 * Opens the settings screen where this app's notification behaviour can be changed, and picks the
 * screen by the device's API level.
 */
package com.dravelor.recorder.screen.recorder.main.notify.headsup;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Guides the user to allow heads-up notifications: opens this app's notification settings.
 */
public class HeadsUpGuide {
    public static void show(Activity activity) {
        Intent intent;
        // API 26 and later have a per-app notification settings screen, addressed by a package
        // extra. Older versions fall back to the app's details page, addressed by a "package:"
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(android.net.Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
