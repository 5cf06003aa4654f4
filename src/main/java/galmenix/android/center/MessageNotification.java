/*
 * Posts the message-center notification and, from Android O, creates its channel. showNotification
 * picks the target screen by whether the body parses as a URL. It packs the title, the id and a
 * from-notification flag into the intent, then posts under a fixed id, so a newer message replaces
 * the previous notification.
 */
package galmenix.android.center;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

class MessageNotification {
    /**
     * Used as both the PendingIntent request code and the notification id, so one notification and
     * one pending intent exist at a time; FLAG_UPDATE_CURRENT refreshes the extras of that pending
     * intent.
     */
    private static final int NOTI_ID = 100519;
    private static final String CHANNEL_ID = "MESSAGE_CENTER";
    private static final String CHANNEL_NAME = "Message Center";
    static final String EXTRA_FROM_NOTI = "from_noti";

    static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26; earlier versions ignore the channel id
        // passed to the builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void showNotification(Context context, Message message) {
        Intent intent;

        // not URL;
        try {
            new URL(message.getBody());
            intent = new Intent(context, MessageDetailActivity.class);
        } catch (MalformedURLException e) {
            intent = new Intent(context, MessageCenterActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FROM_NOTI, true);
        intent.putExtra(MessageDetailActivity.EXTRA_TITLE, message.getTitle());
        intent.putExtra(MessageDetailActivity.EXTRA_ID, message.getId());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTI_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = message.getTitle();
        String notiTitle = message.getNotiTitle();
        // An empty notiTitle falls back to a default string resource, and the message title
        // becomes the content text.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(Util.getDrawable(context, "msc_ic_noti"))
                .setContentTitle(TextUtils.isEmpty(notiTitle) ? context.getString(Util.getString(context, "msc_noti_title")) : notiTitle)
                .setContentText(title)
                .setAutoCancel(true)
                .setOngoing(message.isForceClick())
                .setContentIntent(pendingIntent)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(NOTI_ID, notification);

    }
}
