/*
 * Receives broadcast actions from the notification bar and turns them into app operations: opening
 * the home screen or the tools window, taking a screenshot, starting, pausing, resuming or
 * stopping screen recording, and exiting. Pause, resume, stop and status commands go to one of two
 * recorder services depending on MyApplication's touch-indicator setting, and each recording
 * action is followed by a status query. Most actions also collapse the status bar and log an
 * analytics event under "NotificationBarPage". Failures when sending recorder service actions are
 * logged rather than rethrown.
 */
package com.dravelor.recorder.audio.videoeditor.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.dravelor.recorder.audio.videoeditor.activities.GalleryActivity;
import com.dravelor.recorder.audio.videoeditor.activities.MainActivity;
import com.dravelor.recorder.audio.videoeditor.activities.RequestPermissionActivity;
import com.dravelor.recorder.audio.videoeditor.activities.SplashActivity;
import com.dravelor.recorder.audio.videoeditor.activities.StartRecordActivity;
import com.dravelor.recorder.audio.videoeditor.activities.ToolsActivity;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.recorder.basicmode.BasicScreenRecordService;
import com.dravelor.recorder.audio.videoeditor.services.FloatingFaceCamService;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;
import com.dravelor.recorder.audio.videoeditor.services.ScreenRecorderService;
import com.dravelor.recorder.audio.videoeditor.srvideoplay.FullScreenActivity;
import com.dravelor.recorder.audio.videoeditor.widget.ActivityStack;
import com.dravelor.recorder.audio.videoeditor.widget.FloatingToolsView;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

import unnamed.ActivityUtils;
import unnamed.Analytics;
import unnamed.OpenHomeEvent;
import unnamed.PermissionUtils;
import unnamed.PreferenceUtils;

/**
 * Handle actions in the notification bar
 */
public class SelfReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens when the intent, its action or the context is null.
        if (!(intent == null || intent.getAction() == null || context == null)) {
            if (intent.getAction().equals("Action83fZWwoB")) {
                openHome(context);
                return;
            } else if (intent.getAction().equals("ActionGoTools")) {
                openTools(context);
                return;
            }
            // The home and tools actions return before this point, so only the remaining actions,
            // including any unmatched one, stop the recording service first.
            FloatingService.stopRecordingService(context);

            switch (intent.getAction()) {
                case "ActionScreenShot": {
                    Analytics.logEvent("NotificationBarPage", "StartScreenShot");

                    collapseStatusBar(context);
                    startScreenShot(context);
                    break;
                }
                case "ActionRecorderStart": {
                    Analytics.logEvent("NotificationBarPage", "StartRecord");

                    collapseStatusBar(context);
                    startRecording(context);
                    // The status query that follows is sent even when startRecording shows the
                    // permission screen instead of starting.
                    queryRecorderStatus(context);
                    break;
                }
                case "ActionRecorderPause":
                    Analytics.logEvent("NotificationBarPage", "PauseRecord");

                    pauseRecording(context);
                    collapseStatusBar(context);
                    // Pause and resume both notify FloatingService with the start-record action
                    // after the recorder service action, then query status; stop sends the
                    // stop-record action instead.
                    FloatingService.startWithAction(context, "ACTION_START_RECORD");
                    queryRecorderStatus(context);
                    break;
                case "ActionRecorderResume":
                    Analytics.logEvent("NotificationBarPage", "ResumeRecord");

                    resumeRecording(context);
                    collapseStatusBar(context);
                    FloatingService.startWithAction(context, "ACTION_START_RECORD");
                    queryRecorderStatus(context);
                    break;
                case "ActionRecorderStop":
                    Analytics.logEvent("NotificationBarPage", "StopRecord");

                    stopRecording(context);
                    collapseStatusBar(context);
                    FloatingService.startWithAction(context, "ACTION_STOP_RECORD");
                    queryRecorderStatus(context);
                    break;
                case "ActionCloseBackgroundRecorder":
                    Analytics.logEvent("NotificationBarPage", "Exit");

                    // The overlay is closed only when one exists; the face camera service and
                    // recording service are then stopped before exitApp resets preferences and
                    // activities.
                    if (MyApplication.getInstance().getOverlay() != null) {
                        MyApplication.getInstance().getOverlay().close();
                    }

                    FloatingFaceCamService.stopOrRestart(context);
                    FloatingService.stopRecordingService(context);
                    exitApp(context);
                    break;
            }
        }
    }

    /**
     * Open the Toolkit Window
     */
    private void openTools(Context context) {
        FloatingToolsView.showTools(context);
        collapseStatusBar(context);

        Analytics.logEvent("NotificationBarPage", "Tools");
    }

    /**
     * Open Home Page
     */
    private void openHome(Context context) {
        // In mirror mode an OpenHomeEvent is posted on the EventBus instead of starting an
        // activity.
        if (MyApplication.getInstance().isMirrorMode()) {
            EventBus.getDefault().post(new OpenHomeEvent());
        } else if (!ActivityStack.getInstance().contains(MainActivity.class)) {
            // When MainActivity is not in the activity stack, the app starts through
            // SplashActivity in a new task, since a receiver context has no task of its own;
            // otherwise MainActivity.launch is used.
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtils.startActivitySafely(context, intent);
        } else {
            MainActivity.launch(context, 0);
        }

        collapseStatusBar(context);

        Analytics.logEvent("NotificationBarPage", "Home");
    }

    private void startScreenShot(final Context context) {
        if (context != null) {
            // The no-argument Handler binds to the looper of the thread running onReceive; the
            // screenshot action reaches FloatingService 500 ms later, after onReceive has already
            // sent the collapse request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FloatingService.startWithAction(context, "ACTION_START_SHOT_FROM_NOTIFICATION");
                }
            }, 500);
        }
    }

    /**
     * Exit the application
     */
    private void exitApp(Context context) {
        // Clears the OpenCamera preference, disables audio and turns night mode on before any
        // activity handling, so these settings apply whether or not MainActivity is running.
        PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putBoolean("OpenCamera", false).apply();
        MyApplication.getInstance().setAudioEnabled(false);
        MyApplication.getInstance().setNightMode(true);

        if (!ActivityStack.getInstance().contains(MainActivity.class)) {
            closeActivities();
        } else {
            // With MainActivity present, it is started in a new task with the boolean extra "exit"
            // set to true instead of finishing activities here.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("exit", true);
            context.startActivity(intent);
        }
    }

    /**
     * Finish #GalleryActivity, #FullScreenActivity and #ToolsActivity
     */
    private void closeActivities() {
        ActivityStack.getInstance().finishActivity(FullScreenActivity.class);

        ActivityStack.getInstance().finishActivity(GalleryActivity.class);

        ActivityStack.getInstance().finishActivity(ToolsActivity.class);
    }

    /**
     * Start Recording
     */
    private void startRecording(Context context) {
        // Both storage-write and audio-record permissions must be granted; if either is missing,
        // RequestPermissionActivity is launched instead of StartRecordActivity.
        if (PermissionUtils.hasPermission(MyApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionUtils.hasPermission(MyApplication.getAppContext(), Manifest.permission.RECORD_AUDIO)) {
            if (context != null) {
                StartRecordActivity.launch(context, 1);
                // The recording service is stopped again after StartRecordActivity is launched, in
                // addition to the stop already done in onReceive.
                FloatingService.stopRecordingService(context);
            }
        } else {
            RequestPermissionActivity.launch(context, 1);
        }
    }

    /**
     * Pause Recording
     */
    private void pauseRecording(Context context) {
        try {
            // The touch-indicator setting selects BasicScreenRecordService over
            // ScreenRecorderService; resume, stop and status queries use the same choice, so both
            // branches must change together when either service changes.
            if (MyApplication.getInstance().isTouchIndicator()) {
                BasicScreenRecordService.sendServiceAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
            } else {
                ScreenRecorderService.startServiceAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
            }
        } catch (Exception e) {
            // Any exception from either service call is logged and swallowed, so the receiver goes
            // on to collapse the status bar and notify FloatingService.
            Analytics.logError(e);
        }

    }

    /**
     * Resume Recording
     */
    private void resumeRecording(Context context) {
        try {
            if (MyApplication.getInstance().isTouchIndicator()) {
                BasicScreenRecordService.sendServiceAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_RESUME");
            } else {
                ScreenRecorderService.startServiceAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_RESUME");
            }
        } catch (Exception e) {
            Analytics.logError(e);
        }

    }

    /**
     * Stop Recording
     */
    private void stopRecording(Context context) {
        try {
            if (MyApplication.getInstance().isTouchIndicator()) {
                BasicScreenRecordService.sendServiceAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            } else {
                ScreenRecorderService.startServiceAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            }
        } catch (Exception e) {
            Analytics.logError(e);
        }

    }

    /**
     * Collapse the status bar
     */
    public static void collapseStatusBar(Context context) {
        try {
            // First tries the system broadcast that closes dialogs and the notification shade;
            // only if sending it throws does the reflective fallback below run.
            context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        } catch (Exception reason) {
            Analytics.logError(reason);
            // The fallback looks up the status bar service by its string name and returns quietly
            // if the device provides none.
            Object statusBarService = context.getSystemService("statusbar");
            if (statusBarService == null) {
                return;
            }

            try {
                Class clazz = Class.forName("android.app.StatusBarManager");
                Method method;
                // API level 16 and below expose the method as collapse, later levels as
                // collapsePanels; any reflection failure is printed and ignored.
                if (Build.VERSION.SDK_INT <= 16) {
                    method = clazz.getMethod("collapse");
                } else {
                    method = clazz.getMethod("collapsePanels");
                }
                method.setAccessible(true);
                method.invoke(statusBarService);

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Asks whichever recorder service the touch-indicator setting selects to report its status;
     * onReceive sends this after every start, pause, resume and stop from the notification bar.
     */
    private void queryRecorderStatus(Context context) {
        try {

            if (MyApplication.getInstance().isTouchIndicator()) {
                BasicScreenRecordService.sendServiceAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            } else {
                ScreenRecorderService.startServiceAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            }
        } catch (Exception e) {
            Analytics.logError(e);
        }
    }
}
