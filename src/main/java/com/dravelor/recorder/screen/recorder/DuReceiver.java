/*
 * Routes each incoming broadcast by its action string. On unlock it either refreshes the
 * foreground notifier or asks the application to restart. On unlock and connectivity changes it
 * calls the referrer tracker, and on storage mount or eject it relays a local broadcast.
 * Notification click and clear actions forward the intent to a component named in its extras
 * through launchTarget, then cancel notifications. Actions containing known prefixes go to
 * notification handlers. AliveEventHandler.handle runs after every branch unless the tag-only
 * delete path returns early.
 */
package com.dravelor.recorder.screen.recorder;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.ForegroundNotifier;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.screenshot.ScreenshotNotificationHandler;
import com.dravelor.recorder.screen.recorder.main.scene.tracker.SceneGuideTracker;
import com.dravelor.recorder.screen.recorder.report.pasta.ReferrerTracker;
import com.dravelor.recorder.screen.recorder.ui.notification.NotificationHelper;
import com.dravelor.recorder.screen.recorder.utils.FileUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;

public class DuReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action may be null; the equals calls on constants tolerate that, and each contains
        // check is guarded by TextUtils.isEmpty.
        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            boolean isUserVoluntarilyQuit = AppSettings.isUserVoluntarilyQuit();
            Logger.log("DuReceiver", "Received broadcast : Intent.ACTION_USER_PRESENT,isUserVoluntarilyQuit:" + isUserVoluntarilyQuit);

            // when ForegroundNotifier is showing, only refresh it
            if (ForegroundNotifier.isShowing()) {
                // Passes the application context rather than the receiver's short-lived context to
                // the notifier instance.
                ForegroundNotifier notifier = ForegroundNotifier.getInstance(context.getApplicationContext());
                notifier.update();
            } else if (!isUserVoluntarilyQuit) {
                Logger.log("DuReceiver", "trigger restart");
                ((DuRecorderApplication) DuRecorderApplication.getAppContext()).onProcessDied(false, "user_present");
            }
            ReferrerTracker.getInstance(context).track();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            Logger.log("DuReceiver", "Network state changed");
            ReferrerTracker.getInstance(context).track();
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Logger.log("DuReceiver", "Device boot completed, start to reconnect push service");
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Logger.log("DuReceiver", "Received broadcast : Intent.ACTION_PACKAGE_ADDED");
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            Logger.log("DuReceiver", "Received broadcast : Intent.ACTION_MEDIA_MOUNTED");
            // Mount and eject both send the same local action, so listeners must re-read storage
            // state themselves; only mount rescans the video directory.
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("com.dravelor.recorder.screen.recorder.action.MEDIA_MOUNT_STATE_CHANGED"));
            FileUtils.scanMediaDir(StoragePaths.Video.getDirectory());
        } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
            Logger.log("DuReceiver", "Received broadcast : Intent.ACTION_MEDIA_EJECT");
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("com.dravelor.recorder.screen.recorder.action.MEDIA_MOUNT_STATE_CHANGED"));
        } else if ("com.dravelor.recorder.screen.recorder.NOTIFICATION_CLICK".equals(action)) {
            Logger.log("DuReceiver", "Received notification click action");
            // launchTarget rewrites this intent's component and action, but its extras survive, so
            // the reads below still work.
            launchTarget(context, intent);
            boolean deleteByType = intent.getBooleanExtra("delete_by_type", false);
            boolean deleteById = intent.getBooleanExtra("delete_by_id_tag", false);
            Logger.log("DuReceiver", "delete by id&tag:" + deleteById + "delete by tag:" + deleteByType);
            String notificationTag = intent.getStringExtra("notification_tag");
            // If both flags are set, the tag-only cancel wins and the id is ignored.
            if (deleteByType) {
                Logger.log("DuReceiver", "notification tag:" + notificationTag);
                NotificationHelper.cancelNotification(context, notificationTag);
                // Returning here skips the AliveEventHandler.handle call at the end of onReceive.
                return;
            } else if (deleteById) {
                // A missing id yields -1, which is passed on to the cancel call as is.
                int id = intent.getIntExtra("notification_id", -1);
                Logger.log("DuReceiver", "notification id:" + id + ", tag:" + notificationTag);
                NotificationHelper.cancelNotification(context, notificationTag, id);
            }
        } else if ("com.dravelor.recorder.screen.recorder.NOTIFICATION_CLEAR_MANUALLY".equals(action)) {
            Logger.log("DuReceiver", "Received notification clear action");
            launchTarget(context, intent);
            String notificationTag =
                    intent.getStringExtra("notification_tag");
            // Unlike the click path, the clear path always cancels by tag and id, with no flag
            // checks.
            int id = intent.getIntExtra("notification_id", -1);
            Logger.log("DuReceiver", "cancel notificaiton, id=" + id + ",tag=" + notificationTag);
            NotificationHelper.cancelNotification(context, notificationTag, id);
        } else if ("action_half_day_task_trigger".equals(action)) {
            Logger.log("DuReceiver", "Received action for report pasta alive event");
            // This action also reaches the unconditional handle call below, so handle runs twice
            // for it.
            AliveEventHandler.handle();
        } else if (!TextUtils.isEmpty(action) && action.contains("com.dravelor.recorder.screen.recorder.notification")) {
            Logger.log("DuReceiver", "Received action for ACTION_RECORDER_NOTI_PREFIX");
            // The bundle is stored under the action string itself as its key; it is null if
            // absent.
            Bundle bundle = intent.getBundleExtra(action);
            ForegroundNotifier.getInstance(context).onNotification(context, action, bundle);
        } else if (TextUtils.equals(action, "com.dravelor.recorder.screen.recorder.action.SCENE_GUIDE_CLICK")) {
            String from = intent.getStringExtra("from");
            String type = intent.getStringExtra("type");
            ((DuRecorderApplication) DuRecorderApplication.getAppContext()).startFloatingWindow(true, from);
            SceneGuideTracker.track(type);
        } else if (!TextUtils.isEmpty(action)
                && action.contains("com.dravelor.recorder.screen.screenshot.notification")) {
            ScreenshotNotificationHandler.handle(context, action, intent.getBundleExtra(action));
        } else if (!TextUtils.isEmpty(action)
                && action.contains("com.dravelor.recorder.audio.videoeditor.live.notification")) {
            Bundle bundle = intent.getBundleExtra(action);
            ForegroundNotifier.getInstance(context).onNotification(context, action, bundle);
        }

        // Runs for every action, including unknown ones and null.
        AliveEventHandler.handle();
    }

    // Forwards the intent to the component class carried in its extras
    private void launchTarget(Context context, Intent intent) {
        // The extra must hold a Class object, which is Serializable; any other type makes this
        // cast throw.
        Class cls = (Class) intent.getSerializableExtra("target_class");
        Logger.log("DuReceiver", "targetClass:" + cls);
        if (cls != null) {
            intent.setClass(context, cls);
            // Replaces the action with the target_action extra; if that extra is missing, the
            // action becomes null.
            intent.setAction(intent.getStringExtra("target_action"));
            // Checked in order Activity, Service, BroadcastReceiver; any other class is only
            // logged.
            if (Activity.class.isAssignableFrom(cls)) {
                // -1 means keep the intent's current flags. Otherwise setFlags replaces every flag
                // rather than adding to them.
                int flags = intent.getIntExtra("activity_flag", -1);
                Logger.log("DuReceiver", "activity flags:" + flags);
                if (-1 != flags) {
                    intent.setFlags(flags);
                }
                try {
                    // A missing activity is swallowed so the receiver does not crash; the caller
                    // still goes on to cancel the notification.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // ignore
                }
            } else if (Service.class.isAssignableFrom(cls)) {
                context.startService(intent);
            } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
                // Sends a normal global broadcast, not a local one, to the target receiver class.
                context.sendBroadcast(intent);
            } else {
                Logger.log("DuReceiver", "Intent is wrong");
            }
        }
    }
}
