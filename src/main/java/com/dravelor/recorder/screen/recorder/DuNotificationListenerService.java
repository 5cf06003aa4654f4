/*
 * Notification listener whose posted and removed callbacks ignore every notification; here it
 * tells one registered callback when the system creates it and supports checking and requesting
 * listener access. A caller stores a ListenerCreatedCallback with setListener, and onCreate
 * invokes it. NotificationAccess reads the secure setting of enabled listeners to decide whether
 * this package is enabled. openListenerSettings opens the system page only when such an activity
 * exists and access is not yet granted, and reports failures through EventReporter.
 */
package com.dravelor.recorder.screen.recorder;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.dravelor.recorder.screen.recorder.utils.ScreenUtils;

import java.util.List;

public class DuNotificationListenerService extends NotificationListenerService {
    /**
     * Static, so one callback serves the whole process; each setListener call replaces the
     * previous one, and it stays referenced until replaced.
     */
    private static DuNotificationListenerService.ListenerCreatedCallback listener;

    @Override
    public void onCreate() {
        super.onCreate();
        // The callback may not be set yet when the system creates the service, in which case
        // creation goes unannounced.
        if (listener != null)
            listener.onListenerCreated();
    }

    public static void setListener(DuNotificationListenerService.ListenerCreatedCallback listener) {
        DuNotificationListenerService.listener = listener;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {

    }

    public interface ListenerCreatedCallback {
        void onListenerCreated();
    }

    public static class NotificationAccess {
        public static boolean isListenerEnabled(Context context) {
            String pkgName = context.getPackageName();
            final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            if (!TextUtils.isEmpty(flat)) {
                // The setting is a colon-separated list of flattened component names, such as
                // "a.b/.X:c.d/.Y", giving two entries; a match is by package only, so any listener
                // component of this package counts.
                final String[] names = flat.split(":");
                for (int i = 0; i < names.length; i++) {
                    // Entries that cannot be parsed come back as null and are skipped.
                    final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                    if (cn != null) {
                        if (TextUtils.equals(pkgName, cn.getPackageName())) {
                            return true;
                        }
                    }
                }
            }

            // Reached when the setting is empty or missing, or no entry belongs to this package.
            return false;
        }

        public static void openListenerSettings(Context context) {
            if (hasSettingsActivity(context)) {
                // If access is already granted, nothing is opened and nothing is reported.
                if (!isListenerEnabled(context)) {
                    try {
                        ScreenUtils.openNotificationSettings(context);
                    } catch (ActivityNotFoundException e) {
                        // The three catch blocks report the same message, with the final Exception
                        // catch covering any other failure while opening the page.
                        com.dravelor.recorder.screen.recorder.report.EventReporter.report("读取通知授权页面无法打开", e);
                    } catch (SecurityException e) {
                        com.dravelor.recorder.screen.recorder.report.EventReporter.report("读取通知授权页面无法打开", e);
                    }  catch (Exception e) {
                        com.dravelor.recorder.screen.recorder.report.EventReporter.report("读取通知授权页面无法打开", e);
                    }
                }
            } else {
                // With no settings activity available, the same message is reported with a null
                // throwable and no page is opened.
                com.dravelor.recorder.screen.recorder.report.EventReporter.report("读取通知授权页面无法打开", (Throwable) null);
            }
        }

        public static boolean hasSettingsActivity(Context context) {
            PackageManager manager = context.getApplicationContext().getPackageManager();
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // MATCH_DEFAULT_ONLY keeps only activities accepting CATEGORY_DEFAULT, the ones an
            // implicit startActivity could launch.
            List<ResolveInfo> installed = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return installed.size() > 0;
        }
    }
}
