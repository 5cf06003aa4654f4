package com.dravelor.recorder.screen.recorder.utils;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * Home-screen shortcuts that open one of the app's activities.
 */
public class ShortcutUtils {

    /**
     * Asks the launcher to pin a shortcut to the activity; the receiver hears when it is placed.
     * False when the launcher takes no pinned shortcuts.
     */
    public static boolean addShortcut(Context context, String name, int iconRes, String activityClass,
                                      String receiverClass) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(context, activityClass));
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
