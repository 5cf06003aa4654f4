/*
 * Started service that moves the app into or out of the foreground, depending on the intent
 * action. Callers use start() and stop(), which send "start_foreground" or "stop_foreground" to
 * onStartCommand. The notification and its id come from ForegroundNotifier. On API 24 and above,
 * an AndroidRuntimeException from startForeground is reported through CrashReporter instead of
 * being thrown.
 */
package com.dravelor.recorder.screen.recorder;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Pair;

import com.dravelor.recorder.screen.recorder.main.ForegroundNotifier;
import com.dravelor.recorder.screen.recorder.utils.CrashReporter;

public class DaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only driven by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "start_foreground")) {
                Pair<Integer, Notification> pair = ForegroundNotifier.of(getApplicationContext()).notificationPair();
                // With no notification pair the service keeps running without being promoted to
                // the foreground.
                if (pair != null) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        startForegroundSafely(pair.first, pair.second);
                    } else {
                        startForeground(pair.first, pair.second);
                    }
                }
            } else if (TextUtils.equals(action, "stop_foreground")) {
                stopForeground(true);
                stopSelf();
            }
        }
        // If the process is killed, the system restarts the service and delivers the last intent
        // again, so a pending start or stop action is replayed.
        return START_REDELIVER_INTENT;
    }

    private void startForegroundSafely(int id, Notification notification) {
        try {
            startForeground(id, notification);
        } catch (AndroidRuntimeException e) {
            CrashReporter.report(id, notification, e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void start(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started with startForegroundService must call startForeground soon after,
            // so on O and above start() sends nothing when ForegroundNotifier reports that the
            // foreground is not possible.
            if (!ForegroundNotifier.canRunInForeground()) {
                return;
            }
            Intent intent = new Intent(context, DaemonService.class);
            intent.setAction("start_foreground");
            context.startForegroundService(intent);
        } else {
            Intent i = new Intent(context, DaemonService.class);
            i.setAction("start_foreground");
            context.startService(i);
        }
    }

    public static void stop(Context context) {
        // Stopping goes through onStartCommand rather than stopService, so stopForeground removes
        // the notification before stopSelf; it uses plain startService even on O and above.
        Intent intent = new Intent("stop_foreground");
        intent.setClass(context, DaemonService.class);
        context.startService(intent);
    }
}
