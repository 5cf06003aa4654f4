/*
 * Builds, posts and removes one ongoing notification under a fixed id in a low-importance channel,
 * with a single action button. start sets the static showing flag and posts; update and
 * onConfigurationChanged repost only while that flag is set; stop clears it and cancels.
 * notificationPair gives callers starting a foreground service the same id with a freshly built
 * notification, so start must run first or they get null. The button broadcasts ACTION_QUIT, and
 * onNotification answers that action by recording the user's quit and shutting down the
 * application's services.
 */
package com.dravelor.recorder.screen.recorder.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Pair;

import com.dravelor.recorder.screen.recorder.DuReceiver;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.config.AppSettings;

/**
 * The recorder's ongoing notification while the floating window runs. DaemonService and
 * DuJobService put their process in the foreground with it (notificationPair()); its "quit" button
 * sends ACTION_QUIT to DuReceiver, which hands it back to onNotification: the user has quit, and
 * the floating window is not brought back until the app is opened again.
 */
public class ForegroundNotifier {
    /**
     * The same id is used to notify, to cancel, in notificationPair and as the PendingIntent
     * request code, so each rebuild replaces one notification and one quit intent.
     */
    public static final int NOTIFICATION_ID = 0x2523;
    public static final String ACTION_QUIT = "com.dravelor.recorder.screen.recorder.notification.quit";
    private static final String CHANNEL_ID = "recorder_foreground";

    private static ForegroundNotifier instance;
    /**
     * Static, so the flag is shared by every instance, including one that replaced an earlier
     * instance.
     */
    private static boolean showing;

    private final Context context;

    private ForegroundNotifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ForegroundNotifier getInstance(Context context) {
        // one per application
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ForegroundNotifier(context);
        }
        return instance;
    }

    public static ForegroundNotifier of(Context context) {
        return getInstance(context);
    }

    public static boolean isShowing() {
        return showing;
    }

    /** A foreground service needs a notification the user can see. */
    public static boolean canRunInForeground() {
        Context context = DuRecorderApplication.getAppContext();
        // False when the application context is not yet set or the user has blocked the app's
        // notifications.
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        if (showing && instance != null) {
            instance.update();
        }
    }

    public void start() {
        showing = true;
        update();
    }

    public void stop() {
        showing = false;
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }

    public void update() {
        if (showing) {
            // Notifying again with the same id replaces the posted notification instead of adding
            // a second one.
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, build());
        }
    }

    /** The id and notification to start a foreground service with, or null while not showing. */
    public Pair<Integer, Notification> notificationPair() {
        return showing ? new Pair<>(NOTIFICATION_ID, build()) : null;
    }

    public void onNotification(Context context, String action, Bundle bundle) {
        if (ACTION_QUIT.equals(action)) {
            // Any other action is ignored; for quit the flag is stored before the services are
            // shut down.
            AppSettings.setUserVoluntarilyQuit(true);
            ((DuRecorderApplication) DuRecorderApplication.getAppContext()).shutdownServices();
        }
    }

    private Notification build() {
        // Channels exist only from Android 8.0; creating one whose id already exists keeps its
        // settings, so repeating this on every build is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_LOW));
        }
        Intent quit = new Intent(context, DuReceiver.class).setAction(ACTION_QUIT);
        // FLAG_UPDATE_CURRENT lets a rebuild reuse the pending intent with the same request code,
        // and FLAG_IMMUTABLE keeps anyone who receives it from changing the intent it carries.
        PendingIntent quitIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, quit,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // Ongoing keeps the user from swiping it away, so the button labeled with the platform's
        // cancel string is how the user quits.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(label)
                .setOngoing(true)
                .addAction(0, context.getString(android.R.string.cancel), quitIntent)
                .build();
    }
}
