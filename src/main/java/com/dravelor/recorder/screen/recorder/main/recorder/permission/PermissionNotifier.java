/*
 * Posts a warning notification under a fixed id whose tap opens this app's details page in system
 * settings, creating its channel first on Android O and later; cancel() removes it by the same id
 * through the application context.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The notification that asks for the permissions the recorder lacks; a tap opens this app's
 * settings page. cancel() takes it away.
 */
public class PermissionNotifier {
    static final int NOTIFICATION_ID = 0x2524;
    private static final String CHANNEL_ID = "recorder_permission";

    static void show(Context context) {
        // From Android O a notification is not shown without a registered channel; creating an
        // existing channel again does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            context.getApplicationInfo().loadLabel(context.getPackageManager()),
                            NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NOTIFICATION_ID doubles as the request code, and FLAG_UPDATE_CURRENT makes repeated
        // show() calls reuse one PendingIntent carrying the latest intent.
        PendingIntent content = PendingIntent.getActivity(context, NOTIFICATION_ID, settings,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The same id means a second show() replaces the notification instead of adding one;
        // setAutoCancel removes it once tapped.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID,
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.stat_sys_warning)
                        .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                        .setContentIntent(content)
                        .setAutoCancel(true)
                        .build());
    }

    public static void cancel() {
        Context context = DuRecorderApplication.getAppContext();
        // Without an application context there is nothing to reach the notification manager with,
        // so cancel() does nothing.
        if (context != null) {
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
        }
    }
}
