/*
 * Checks the app's broadcast receivers and background services. The receivers are called through
 * onReceive, the services are built with Robolectric, and the tests read back what they leave in
 * AppSettings, shared preferences, the shadow foreground, job and notification state, and the
 * application's started-activity queue. Several tests first stop ForegroundNotifier and set the
 * user-quit flag, then check that the notifier stays hidden after a wake-up broadcast or job. A
 * static listener set during a test is cleared before it ends.
 */
package com.dravelor.recorder.screen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.ForegroundNotifier;
import com.dravelor.recorder.screen.recorder.main.HomeActivity;
import com.dravelor.recorder.screen.recorder.report.pasta.InstallReferrerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** The broadcasts the receivers declare, and the services' work when the system starts them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversAndServicesTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * True when either a receiver registered at run time matches the action, or the package
     * manager finds one in this app's manifest. setPackage limits the manifest query to this app.
     */
    private static boolean declaredFor(String action) {
        List<BroadcastReceiver> receivers = shadowOf(app()).getReceiversForIntent(new Intent(action));
        return !receivers.isEmpty() || !app().getPackageManager()
                .queryBroadcastReceivers(new Intent(action).setPackage(app().getPackageName()), 0).isEmpty();
    }

    @Test
    public void installReferrerIsStoredOnlyOnce() {
        // The receiver must be declared for the install-referrer broadcast; it is then called
        // directly twice.
        assertTrue(declaredFor("com.android.vending.INSTALL_REFERRER"));
        InstallReferrerReceiver receiver = new InstallReferrerReceiver();
        Intent first = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=a");
        receiver.onReceive(app(), first);
        // A second referrer with a different value arrives, and only the first one may be kept.
        receiver.onReceive(app(), new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=b"));
        assertTrue(AppSettings.isReferrerReceived());
        assertEquals("utm_source=a", AppSettings.getReferrer());
    }

    @Test
    public void mediaMountedIsPassedOnInsideTheApp() {
        final boolean[] heard = new boolean[1];
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0] = true;
            }
        }, new IntentFilter("com.dravelor.recorder.screen.recorder.action.MEDIA_MOUNT_STATE_CHANGED"));
        // DuReceiver passes the system's media-mounted broadcast on as a local broadcast under the
        // app's own action.
        new DuReceiver().onReceive(app(), new Intent(Intent.ACTION_MEDIA_MOUNTED));
        // LocalBroadcastManager.sendBroadcast delivers through a main-thread handler, so the main
        // looper is idled before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard[0]);
    }

    @Test
    public void notificationClickForwardsToItsTargetAndCancelsByTag() throws Exception {
        // target_class carries the Class object itself as a Serializable extra; the receiver
        // starts that class with target_action as the intent's action.
        Intent click = new Intent("com.dravelor.recorder.screen.recorder.NOTIFICATION_CLICK")
                .putExtra("target_class", HomeActivity.class)
                .putExtra("target_action", "open_home")
                .putExtra("activity_flag", Intent.FLAG_ACTIVITY_NEW_TASK);
        new DuReceiver().onReceive(app(), click);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("open_home", started.getAction());
        // other apps can't send it: the target may be any of this app's private screens
        assertFalse(app().getPackageManager().getReceiverInfo(new ComponentName(app(), DuReceiver.class), 0).exported);
    }

    @Test
    public void userPresentAfterAQuitLeavesTheRecorderOff() {
        // Starts from a stopped notifier and a voluntary quit; the user-present broadcast must not
        // bring the notification back.
        ForegroundNotifier.getInstance(app()).stop();
        AppSettings.setUserVoluntarilyQuit(true);
        new DuReceiver().onReceive(app(), new Intent(Intent.ACTION_USER_PRESENT));
        assertFalse(ForegroundNotifier.isShowing());
    }

    @Test
    public void daemonServiceGoesForegroundWithTheRecorderNotification() {
        // The notifier is started before the service is; the foreground notification must carry
        // ForegroundNotifier.NOTIFICATION_ID.
        ForegroundNotifier.getInstance(app()).start();
        ServiceController<DaemonService> controller = Robolectric.buildService(DaemonService.class,
                new Intent(app(), DaemonService.class).setAction("start_foreground")).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(ForegroundNotifier.NOTIFICATION_ID, shadowOf(controller.get()).getLastForegroundNotificationId());

        // A second start command with stop_foreground, under a new start id, makes the service
        // stop itself.
        controller.withIntent(new Intent("stop_foreground")).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void jobServiceSchedulesItsHourlyJob() {
        Robolectric.buildService(DuJobService.class, new Intent(app(), DuJobService.class)).create().startCommand(0, 1);
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // One start command leaves exactly one pending job, repeating every 3,600,000 ms, which is
        // one hour.
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertEquals(60 * 60 * 1000L, scheduler.getAllPendingJobs().get(0).getIntervalMillis());
    }

    @Test
    public void jobWakeUpLeavesTheRecorderOffAfterTheUserQuit() {
        ForegroundNotifier.getInstance(app()).stop();
        AppSettings.setUserVoluntarilyQuit(true);
        DuJobService service = Robolectric.buildService(DuJobService.class).create().get();
        // onStartJob returns false, which tells JobScheduler no work goes on after the call; null
        // parameters are accepted on this path.
        assertFalse(service.onStartJob(null));
        assertFalse(ForegroundNotifier.isShowing());
    }

    @Test
    public void notificationListenerTellsItsCallbackAndAccessIsReadFromSettings() {
        final boolean[] created = new boolean[1];
        // The callback is static on the service class, and creating the service must call it.
        DuNotificationListenerService.setListener(new DuNotificationListenerService.ListenerCreatedCallback() {
            @Override
            public void onListenerCreated() {
                created[0] = true;
            }
        });
        Robolectric.buildService(DuNotificationListenerService.class).create();
        assertTrue(created[0]);
        // Cleared so the static callback does not reach later tests.
        DuNotificationListenerService.setListener(null);

        assertFalse(DuNotificationListenerService.NotificationAccess.isListenerEnabled(app()));
        // The secure setting holds colon-separated components. This app's listener is listed
        // second, so the check must find it anywhere in the list, and it reports false while the
        // setting holds nothing of this app.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                "other.app/.Listener:" + app().getPackageName() + "/" + DuNotificationListenerService.class.getName());
        assertTrue(DuNotificationListenerService.NotificationAccess.isListenerEnabled(app()));
    }

    @Test
    public void aliveEventIsReportedAtMostTwiceADay() {
        // The first call stores a positive last_report time in the alive_event preferences.
        AliveEventHandler.handle();
        long first = app().getSharedPreferences("alive_event", Context.MODE_PRIVATE).getLong("last_report", 0L);
        assertTrue(first > 0);
        AliveEventHandler.handle();
        // A second call right after leaves the time unchanged, so the second report is held back.
        assertEquals(first, app().getSharedPreferences("alive_event", Context.MODE_PRIVATE).getLong("last_report", 0L));
    }
}
