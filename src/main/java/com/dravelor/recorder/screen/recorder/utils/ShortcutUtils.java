package com.dravelor.recorder.screen.recorder.utils;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * Home-screen shortcuts that open one of the app's activities.
 */
public class ShortcutUtils {

    public static boolean addShortcut(Context context, String name, int iconRes, String activityClass,
                                      String receiverClass) {
        return addShortcut(context, name, iconRes, activityClass, receiverClass, null);
    }

    /**
     * Asks the launcher to pin a shortcut to the activity, opened with the extras; the receiver
     * hears when it is placed. False when the launcher takes no pinned shortcuts.
     */
    public static boolean addShortcut(Context context, String name, int iconRes, String activityClass,
                                      String receiverClass, Bundle extras) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(context, activityClass));
        if (extras != null) {
            intent.putExtras(extras);
        }
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, activityClass)
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        PendingIntent placed = PendingIntent.getBroadcast(context, 0,
                new Intent().setClassName(context, receiverClass), PendingIntent.FLAG_IMMUTABLE);
        return ShortcutManagerCompat.requestPinShortcut(context, shortcut, placed.getIntentSender());
    }
}
