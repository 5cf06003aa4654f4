/*
 * Both ways of cancelling go through the system NotificationManager and return quietly when it is
 * missing. Cancelling by tag alone scans the showing notifications and so reaches every id posted
 * under that tag; cancel and dismiss are aliases for it.
 */
package com.dravelor.recorder.screen.recorder.ui.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

/**
 * Removes the app's notifications by tag, or by tag and id.
 */
public class NotificationHelper {

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Removes every showing notification posted under the tag. */
    public static void cancelNotification(Context context, String tag) {
        NotificationManager nm = manager(context);
        if (nm == null) {
            return;
        }
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            // TextUtils.equals treats two nulls as equal, so a null tag cancels every showing
            // notification that was posted without a tag.
            if (TextUtils.equals(tag, sbn.getTag())) {
                nm.cancel(sbn.getTag(), sbn.getId());
            }
        }
    }

    public static void cancelNotification(Context context, String tag, int id) {
        NotificationManager nm = manager(context);
        if (nm != null) {
            // Removes only the one tag and id pair; nothing happens when no such notification is
            // showing.
            nm.cancel(tag, id);
        }
    }

    public static void cancel(Context context, String tag) {
        cancelNotification(context, tag);
    }

    public static void dismiss(Context context, String tag) {
        cancelNotification(context, tag);
    }
}
