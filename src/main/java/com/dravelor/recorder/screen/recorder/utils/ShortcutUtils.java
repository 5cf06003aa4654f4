package com.dravelor.recorder.screen.recorder.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Bundle;

/**
 * Pins a home-screen shortcut that opens the given screen; the launcher reports back to the
 * receiver.
 */
public class ShortcutUtils {
    public static void addShortcut(Context context, String title, int iconRes, String className,
                                   String receiverClassName, Bundle extras) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            return;
        }
        Intent open = new Intent(Intent.ACTION_MAIN).setClassName(context, className).putExtras(extras);
        ShortcutInfo info = new ShortcutInfo.Builder(context, className).setShortLabel(title)
                .setIcon(Icon.createWithResource(context, iconRes)).setIntent(open).build();
        Intent done = new Intent().setClassName(context, receiverClassName);
        manager.requestPinShortcut(info, android.app.PendingIntent.getBroadcast(context, 0, done,
                android.app.PendingIntent.FLAG_IMMUTABLE).getIntentSender());
    }
}
