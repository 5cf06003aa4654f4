package com.dravelor.recorder.screen.recorder.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells a screen when the user presses the home key: the system closes its dialogs with the
 * reason "homekey". Each listener is kept under the tag it was started with until stop.
 */
public class HomeKeyMonitor {

    /** Callers override one of the two forms; true when the press was handled. */
    public interface HomeKeyListener {
        default boolean onHomeKeyPressed() {
            return onHomePressed();
        }

        default boolean onHomePressed() {
            return false;
        }
    }

    private static final Map<String, BroadcastReceiver> receivers = new HashMap<>();

    public static synchronized void start(Context context, String tag, final HomeKeyListener listener) {
        stop(context, tag);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if ("homekey".equals(intent.getStringExtra("reason"))) {
                    listener.onHomeKeyPressed();
                }
            }
        };
        context.getApplicationContext().registerReceiver(receiver,
                new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        receivers.put(tag, receiver);
    }

    /** Does nothing for a tag that was not started. */
    public static synchronized void stop(Context context, String tag) {
        BroadcastReceiver receiver = receivers.remove(tag);
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
        }
    }
}
