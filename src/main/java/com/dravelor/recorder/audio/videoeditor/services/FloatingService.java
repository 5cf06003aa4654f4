/*
 * Runs an Android foreground service that keeps a custom recorder notification posted, shows
 * floating overlay windows (a record control, a screenshot button and a brush menu) and takes
 * screenshots through MediaProjection. Callers send intent actions through startWithAction.
 * onStartCommand first updates the notification for the action, then routes it to show or hide
 * calls, to the capture path, or to a record-view rebuild followed by a status query to the
 * recorder service. Recording state and length updates arrive as EventBus events while the service
 * is registered, and syncRecordState re-sends the action that matches the app's recording settings
 * so the notification and views catch up. A screenshot runs prepareCapture, startCapture,
 * captureScreenshot and then ScreenshotTask off the main thread; the saved-listener built in
 * onCreate restores the views, shows the result and stores a database record.
 */
package com.dravelor.recorder.audio.videoeditor.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.GalleryActivity;
import com.dravelor.recorder.audio.videoeditor.activities.RecordResultActivity;
import com.dravelor.recorder.audio.videoeditor.activities.RequestPermissionActivity;
import com.dravelor.recorder.audio.videoeditor.activities.SpaceWarningActivity;
import com.dravelor.recorder.audio.videoeditor.activities.StartRecordActivity;
import com.dravelor.recorder.audio.videoeditor.ad.ResultCardFactory;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.receivers.SelfReceiver;
import com.dravelor.recorder.audio.videoeditor.recorder.basicmode.BasicScreenRecordService;
import com.dravelor.recorder.audio.videoeditor.srvideoplay.FullScreenActivity;
import com.dravelor.recorder.audio.videoeditor.widget.ActivityStack;
import com.dravelor.recorder.audio.videoeditor.widget.FloatingWindowBase;
import com.dravelor.recorder.audio.videoeditor.widget.BrushMenuView;
import com.dravelor.recorder.audio.videoeditor.widget.FloatingWindowView;
import com.dravelor.recorder.audio.videoeditor.widget.ResultPopupView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BatteryOptimizationCheck;
import unnamed.BitmapScaler;
import unnamed.SavePathHelper;
import unnamed.ScreenshotProcessor;
import unnamed.StorageUtils;
import unnamed.MediaScanner;
import unnamed.PermissionHelper;
import unnamed.AppPreferences;
import unnamed.ScreenMetrics;
import unnamed.LocaleUtils;
import unnamed.Analytics;
import unnamed.RecordRepository;
import unnamed.RecordItem;
import unnamed.RecordingState;
import unnamed.LongHolder;
import unnamed.ReloadDataEvent;
import unnamed.FloatingViewController;

/**
 * Implements FloatingWindowListener, but setListener(this) is only called on the instance that
 * showScreenShotView creates; the instance built in rebuildRecordView gets no listener here.
 */
public class FloatingService extends Service implements FloatingWindowView.FloatingWindowListener {
    /**
     * Set in onConfigurationChanged to LANDSCAPE or PORTRAIT only; any other orientation value is
     * stored as PORTRAIT.
     */
    public static int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Compared with each recordedFileLength update; any value above it clears the application's
     * within-length flag.
     */
    public static int maxRecordLength = 500;
    /**
     * Holds the last LongHolder value and is reset to 0 whenever a state event reports that
     * recording is off.
     */
    public static long recordedFileLength;

    public static long savedStartTime;
    public static long savedDuration;
    public static boolean wasRecording;

    /**
     * Static copies of the projection result, filled from the application in
     * acquireMediaProjection; initProjectionServices also overwrites mediaProjectionManager with
     * the system service.
     */
    public static int mediaProjectionResultCode;
    public static Intent mediaProjectionData;
    public static MediaProjectionManager mediaProjectionManager;

    /**
     * Set by startWithAction and cleared by every onStartCommand, so it is true only between a
     * start request and its delivery; stopRecordingService reads it to choose how to stop.
     */
    private static boolean serviceStartRequested;
    /**
     * notificationViews and notification are built once and reused; releaseResources nulls both,
     * so the next updateNotification rebuilds them.
     */
    private RemoteViews notificationViews;
    private String channelId;
    private Notification notification;
    private PendingIntent resumeIntent;
    private PendingIntent pauseIntent;
    /**
     * True from onCreate until the first non-kill onStartCommand, which then skips
     * updateNotification because onCreate has already posted the notification.
     */
    private boolean initialStart;

    private RecordingState recordingState = new RecordingState(false, false);
    /**
     * Makes only the first length update of this instance call syncRecordState.
     */
    private boolean pendingFirstLengthUpdate = true;
    /**
     * Taken from settings in onCreate and from each state event; while true,
     * acquireMediaProjection reuses the app's projection and stopMediaProjection leaves it
     * running.
     */
    private boolean recordingActive;

    private FloatingWindowView recordFloatView;
    private BrushMenuView brushFloatView;

    /**
     * Created lazily on the calling thread by captureScreenshot or prepareCapture;
     * releaseResources and acquireMediaProjection clear its queue, which drops any pending capture
     * steps or retries.
     */
    private Handler handler;
    /**
     * Counts null image reads in captureScreenshot and is reset by startCapture.
     */
    private int imageRetryCount;
    /**
     * Static count of failed getMediaProjection calls; the first failure retries through
     * startScreenshotFlow, and a second one resets the count to 0.
     */
    private static int retryCount;

    /**
     * Only one popup is kept; a newer screenshot dismisses the previous popup before showing its
     * own.
     */
    private ResultPopupView resultPopupView;

    /**
     * Marks a start as pending before passing the intent to BatteryOptimizationCheck.startService;
     * the action becomes the switch key in both onStartCommand and updateNotification.
     */
    public static void startWithAction(final Context context, String action) {
        serviceStartRequested = true;
        Intent intent = new Intent(context, FloatingService.class);
        intent.setAction(action);
        BatteryOptimizationCheck.startService(context, intent);
    }

    /**
     * A null context is ignored. On API 26 and above, while a start is still pending, a killSelf
     * intent is sent instead of stopService, so the stop passes through onStartCommand, which
     * clears the flag and calls stopSelf; otherwise the service is stopped directly.
     */
    public static void stopRecordingService(Context context) {
        if (context == null) return;
        if (Build.VERSION.SDK_INT >= 26 && serviceStartRequested) {
            context.startService(new Intent(context, FloatingService.class).putExtra("killSelf", 1));
        } else {
            context.stopService(new Intent(context, FloatingService.class));
        }
    }

    private void showBrushView() {
        // Does nothing when floating views are disallowed and the full-screen player or the
        // gallery is the top activity; the same rule guards rebuildRecordView.
        if (!MyApplication.getInstance().isFloatViewAllowed() && (ActivityStack.getInstance().getTopActivityClass() == FullScreenActivity.class || ActivityStack.getInstance().getTopActivityClass() == GalleryActivity.class)) {
            return;
        }
        // The brush menu is opt-in: when the preference is absent it reads as false and nothing is
        // shown.
        boolean brush = AppPreferences.getPreferences(MyApplication.getAppContext()).getBoolean("OpenBrushView", false);
        if (!brush) return;
        // The brush menu is shown only while no app activity is in the foreground.
        if (MyApplication.getInstance().getForegroundActivity() != null) return;
        if (!hasOverlayPermission()) return;
        // Created once and reused across later show and hide calls.
        if (brushFloatView == null)
            brushFloatView = new BrushMenuView(this);
        brushFloatView.show();
    }

    private void hideBrushView() {
        if (brushFloatView != null) {
            brushFloatView.hide();
        }
    }

    private void showScreenShotView(boolean interceptShot) {
        boolean showScreenShotView = MyApplication.getInstance().isScreenShotViewEnabled();
        // Hides first, so a call that then returns early (view disabled or no overlay permission)
        // still leaves the screenshot view hidden.
        hideScreenShotView();

        // Opening from tools resets the saved position to hint location 0 and a Y of 320 dp in
        // pixels; the reset happens before the enabled check, so it is saved even when nothing is
        // shown.
        if (interceptShot) {
            FloatingWindowBase.saveInt("hintLocationForScreenShot", 0);
            FloatingWindowBase.saveInt("locationYForScreenShot", ScreenMetrics.dpToPx(this, 320.0F));
        }
        if (!showScreenShotView) return;
        if (!hasOverlayPermission()) return;
        // Shares the FloatingWindowView instance with the record view.
        if (recordFloatView == null) {
            recordFloatView = new FloatingWindowView(this);
            recordFloatView.setListener(this);
        }
        recordFloatView.showScreenShotView();
    }

    private void hideScreenShotView() {
        if (recordFloatView != null) {
            recordFloatView.hideScreenShotView();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a killSelf extra ends the service: the notification is switched to idle
        // unless onCreate has just posted it, EventBus is registered, and stopSelf is called;
        // initialStart is not cleared on this path.
        if (intent == null || intent.hasExtra("killSelf")) {
            if (!initialStart) {
                updateNotification(true, "ACTION_NORMAL");
            }

            serviceStartRequested = false;
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            stopSelf();
            return START_NOT_STICKY;
        }
        // The first command after onCreate skips this update, because onCreate already posted the
        // foreground notification.
        if (!initialStart) {
            updateNotification(true, intent.getAction());
        }
        initialStart = false;

        serviceStartRequested = false;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Only the fallback branch sets needsSync, so plain show or hide actions never query the
        // recorder.
        boolean needsSync = false;
        // ACTION_START_SHOT is checked outside the chain below, so after prepareCapture it also
        // reaches the fallback branch and rebuilds the record view.
        if ("ACTION_START_SHOT".equals(intent.getAction())) {
            prepareCapture();
        }
        // Drops the view reference after hiding it, so the next fallback action builds a new
        // FloatingWindowView.
        if ("ACTION_ONLY_KEEP_NOTIFICATION_SHOW".equals(intent.getAction())) {
            if (recordFloatView != null) {
                recordFloatView.hideRecordView();
            }
            hideScreenShotView();
            hideBrushView();
            recordFloatView = null;
        } else if ("ACTION_START_SHOT_FROM_NOTIFICATION".equals(intent.getAction())) {
            startScreenshotFlow();
        } else if ("ACTION_SHOW_SCREEN_SHOT_VIEW".equals(intent.getAction())) {
            showScreenShotView(false);
        } else if ("ACTION_SHOW_SCREEN_SHOT_VIEW_FROM_TOOLS".equals(intent.getAction())) {
            showScreenShotView(true);
        } else if ("ACTION_CLOSE_SCREEN_SHOT_VIEW".equals(intent.getAction())) {
            hideScreenShotView();
        } else if ("ACTION_SHOW_FLOAT_BRUSH_VIEW".equals(intent.getAction())) {
            showBrushView();
        } else if ("ACTION_CLOSE_FLOAT_BRUSH_VIEW".equals(intent.getAction())) {
            hideBrushView();
        } else {
            // Every other action, including ACTION_NORMAL, ACTION_START_RECORD,
            // ACTION_PAUSE_RECORD and ACTION_NORMAL_WITH_OPTION_OPEN, lands here.
            needsSync = true;
            rebuildRecordView();
            showBrushView();
        }

        // Runs after the rebuild, so the options open on the current view; nothing happens if the
        // rebuild returned without creating one.
        if ("ACTION_NORMAL_WITH_OPTION_OPEN".equals(intent.getAction())) {
            if (recordFloatView != null) {
                recordFloatView.bringToFront();
                recordFloatView.openOptions();
            }
        }

        // The recorder is queried only after the fallback branch has rebuilt its views.
        if (needsSync) {
            queryRecorderStatus();
        }

        // Clears the application's pending start flag once the start-record action has been
        // handled.
        if ("ACTION_START_RECORD".equals(intent.getAction())) {
            MyApplication.getInstance().setStartRecordPending(false);
        }
        // With START_NOT_STICKY, the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The preference is read before releaseResources and stored as the app's
        // screenshot-view-open flag.
        boolean showScreenShotView = AppPreferences.getPreferences(MyApplication.getAppContext()).getBoolean("OpenScreenShotView", false);
        hideScreenShotView();
        // Unregisters EventBus, drops all floating views and cancels the notification;
        // syncRecordState then re-sends an action 400 ms later, which re-registers the service,
        // re-posts the notification and rebuilds the views.
        releaseResources();
        MyApplication.getInstance().setScreenShotViewOpen(showScreenShotView);
        // Inverse of the guard in showBrushView: sync runs unless floats are disallowed and the
        // full-screen player or the gallery is on top.
        if (MyApplication.getInstance().isFloatViewAllowed() || (ActivityStack.getInstance().getTopActivityClass() != FullScreenActivity.class && ActivityStack.getInstance().getTopActivityClass() != GalleryActivity.class)) {
            syncRecordState();
        }
        screenOrientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Static, so it can be called without a service instance. It is skipped entirely while
     * notification sync is blocked. new Handler() binds to the calling thread's Looper, so the
     * caller's thread must have one. After 400 ms it sends PAUSE if recording and paused, START if
     * recording, and NORMAL otherwise; each lands in onStartCommand's fallback branch and in the
     * matching updateNotification case.
     */
    public static void syncRecordState() {
        if (MyApplication.getInstance().isNotificationSyncBlocked()) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MyApplication.getInstance().getSettings().isRecording()) {
                    if (MyApplication.getInstance().getSettings().isPaused()) {
                        startWithAction(MyApplication.getInstance(), "ACTION_PAUSE_RECORD");
                    } else {
                        startWithAction(MyApplication.getInstance(), "ACTION_START_RECORD");
                    }
                } else {
                    startWithAction(MyApplication.getInstance(), "ACTION_NORMAL");
                }
            }
        }, 400);
    }

    /**
     * Touch-indicator mode sends the query to BasicScreenRecordService, otherwise to
     * ScreenRecorderService; any exception is logged rather than thrown.
     */
    private void queryRecorderStatus() {
        try {
            if (MyApplication.getInstance().isTouchIndicator()) {
                BasicScreenRecordService.sendServiceAction(this, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            } else {
                ScreenRecorderService.startServiceAction(this, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            }
        } catch (final Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * synchronized keeps rebuilds from overlapping. The removed flag is cleared before any early
     * return, so even a skipped rebuild marks the float view as not removed.
     */
    private synchronized void rebuildRecordView() {
        MyApplication.getInstance().setFloatViewRemoved(false);
        if (!MyApplication.getInstance().isFloatViewAllowed() && (ActivityStack.getInstance().getTopActivityClass() == FullScreenActivity.class || ActivityStack.getInstance().getTopActivityClass() == GalleryActivity.class)) {
            return;
        }
        if (!hasOverlayPermission()) return;
        boolean hideRecordFloatView = isRecordViewHidden();

        // Keep the existing view when it is showing or hidden on purpose and needs no rebuild
        if (recordFloatView != null && (recordFloatView.isRecordViewShowing() || hideRecordFloatView) && !recordFloatView.needsRebuild()) {
            // A view that is hidden on purpose is kept, but its record part is hidden again.
            if (hideRecordFloatView) {
                recordFloatView.hideRecordView();
            }
            return;
        }

        hideScreenShotView();
        boolean showScreenShotView = MyApplication.getInstance().isScreenShotViewEnabled();

        recordFloatView = null;
        recordFloatView = new FloatingWindowView(this);
        // The screenshot view is shown on the new instance before the closed and hidden checks, so
        // it appears even when the record view stays hidden.
        if (showScreenShotView) recordFloatView.showScreenShotView();
        if (MyApplication.getInstance().isRecordViewClosed()) return;
        if (hideRecordFloatView) return;
        recordFloatView.showRecordView();
        // Logged only when the record view is actually shown.
        Analytics.log("FloatingWindowView");
    }

    /**
     * True only while recording or preparing to record and the HideRecordFloatView preference is
     * set; the preference defaults to false.
     */
    public static boolean isRecordViewHidden() {
        boolean active = MyApplication.getInstance().getSettings().isRecording() || MyApplication.getInstance().isPreparingRecord();
        return active && AppPreferences.getPreferences(MyApplication.getInstance()).getBoolean("HideRecordFloatView", false);
    }

    private boolean hasOverlayPermission() {
        return FloatingViewController.getInstance().canDrawOverlays(this);
    }

    @Override
    public void onCreate() {
        // Seeds recordingActive from settings before any state event arrives.
        recordingActive = MyApplication.getInstance().getSettings().isRecording();
        initialStart = true;
        // Posts the foreground notification at once; the ONLY_KEEP action makes updateNotification
        // choose the pause, recording or idle layout from settings.
        updateNotification(true, "ACTION_ONLY_KEEP_NOTIFICATION_SHOW");
        super.onCreate();
        // Fills the screen size for the virtual display; setupImageReader re-reads it before each
        // capture.
        initDisplayMetrics();
        // Built once per instance and handed to ScreenshotProcessor by ScreenshotTask.
        if (screenshotCallback == null) {
            screenshotCallback = new ScreenshotProcessor.ScreenshotListener() {
                @Override
                public void onScreenshotSaved(boolean save) {
                    // Re-sends actions to restore the floating windows that captureScreenshot's
                    // releaseResources removed: the record view unless it is closed or hidden, and
                    // the screenshot view and brush menu if they are not already showing. Each
                    // action goes through onStartCommand, which also re-registers EventBus.
                    if (!MyApplication.getInstance().isRecordViewClosed() && !isRecordViewHidden()) {
                        FloatingService.startWithAction(MyApplication.getInstance(), "ACTION_NORMAL");
                    }
                    if (recordFloatView == null || !recordFloatView.isScreenShotViewShowing()) {
                        FloatingService.startWithAction(MyApplication.getInstance(), "ACTION_SHOW_SCREEN_SHOT_VIEW");
                    }
                    if (brushFloatView == null || !brushFloatView.isShowing()) {
                        FloatingService.startWithAction(MyApplication.getInstance(), "ACTION_SHOW_FLOAT_BRUSH_VIEW");
                    }
                    // The virtual display and, when not recording, the projection are released
                    // here; onScreenshotFailed releases nothing.
                    releaseVirtualDisplay();
                    // screenshotPath is the field that ScreenshotTask set for this shot.
                    MediaScanner.scanFile(MyApplication.getAppContext(), screenshotPath);
                    // Showing the result defaults to on. With an activity in the foreground, a
                    // popup replaces any older one; otherwise RecordResultActivity is started.
                    final boolean openScreenShotResultDialog = AppPreferences.getPreferences(MyApplication.getAppContext()).getBoolean("OpenScreenShotResultDialog", true);
                    if (openScreenShotResultDialog) {
                        Analytics.sendEvent("ScreenShot", "SucceedWithPopup");
                        if (MyApplication.getInstance().getForegroundActivity() != null) {
                            if (resultPopupView != null) {
                                resultPopupView.dismiss();
                                resultPopupView = null;
                            }
                            resultPopupView = new ResultPopupView(FloatingService.this, screenshotPath);
                            resultPopupView.show();
                        } else {
                            RecordResultActivity.start(FloatingService.this, screenshotPath, 2);
                        }
                    } else {
                        Analytics.sendEvent("ScreenShot", "SucceedWithOutPopup");
                    }
                    // The record is saved whether or not a result was shown.
                    saveScreenshotRecord(screenshotPath);
                }

                @Override
                public void onScreenshotFailed() {
                }
            };
        }
    }

    /**
     * Runs the insert on a new thread; the name is the current time in milliseconds as a string.
     * ReloadDataEvent is posted even when the insert throws, so listeners reload anyway.
     */
    private void saveScreenshotRecord(final String path) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    RecordItem item = new RecordItem(StorageUtils.resolvePath(LocaleUtils.format(path)), System.currentTimeMillis() + "", 0);
                    RecordRepository.getInstance().insert(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new ReloadDataEvent());
            }
        }.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so the service is driven only through start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Shared teardown for onDestroy, onConfigurationChanged and captureScreenshot. Clearing the
     * handler drops pending capture steps, and the cancel uses id 428, the same id given to
     * startForeground.
     */
    private void releaseResources() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // After this, the service gets no state or length events until a later onStartCommand
        // registers it again.
        EventBus.getDefault().unregister(this);
        if (recordFloatView != null) {
            recordFloatView.hideRecordView();
        }
        hideScreenShotView();
        hideBrushView();
        brushFloatView = null;
        recordFloatView = null;
        notificationViews = null;
        notification = null;
        cancelNotification(this);
    }

    /**
     * Runs on the main thread; a null state counts as not recording and is still passed to the
     * view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordingState(RecordingState state) {
        recordingState = state;
        recordingActive = state != null && state.isRecording();
        if (!recordingActive) {
            recordedFileLength = 0;
        }
        if (recordFloatView != null) {
            recordFloatView.setState(state);
        }
    }

    /**
     * fileLength must be non-null because its value is read at once; the first update of this
     * instance also triggers one syncRecordState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordingFileLength(LongHolder fileLength) {
        recordedFileLength = fileLength.getValue();
        if (recordedFileLength > maxRecordLength) {
            MyApplication.getInstance().setWithinLengthLimit(false);
        }
        if (recordFloatView != null) {
            recordFloatView.setRecordingClock(fileLength);
        }
        if (pendingFirstLengthUpdate) {
            syncRecordState();
            pendingFirstLengthUpdate = false;
        }
    }

    /**
     * Removes the notification posted under id 428; errors are printed, not thrown.
     */
    public static void cancelNotification(Context context) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(428);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pause layout: only the pause and stop buttons show, the pause button is relabelled Resume
     * and wired to resumeIntent, and close is hidden.
     */
    private void showPauseNotification() {
        notificationViews.setViewVisibility(R.id.start_record_rl, View.GONE);
        notificationViews.setViewVisibility(R.id.home_rl, View.GONE);
        notificationViews.setViewVisibility(R.id.screen_shot_rl, View.GONE);
        notificationViews.setViewVisibility(R.id.pause_record_rl, View.VISIBLE);
        notificationViews.setViewVisibility(R.id.stop_record_rl, View.VISIBLE);

        notificationViews.setTextViewText(R.id.pause_record_tv, getString(R.string.resume));
        notificationViews.setImageViewResource(R.id.pause_record_iv, R.drawable.ic_notification_resume);
        notificationViews.setOnClickPendingIntent(R.id.pause_record_rl, resumeIntent);
        notificationViews.setViewVisibility(R.id.close, View.GONE);
    }

    /**
     * Recording layout: the same buttons as pause, but labelled Pause and wired to pauseIntent.
     */
    private void showRecordingNotification() {
        notificationViews.setViewVisibility(R.id.start_record_rl, View.GONE);
        notificationViews.setViewVisibility(R.id.screen_shot_rl, View.GONE);
        notificationViews.setViewVisibility(R.id.home_rl, View.GONE);
        notificationViews.setViewVisibility(R.id.pause_record_rl, View.VISIBLE);
        notificationViews.setViewVisibility(R.id.stop_record_rl, View.VISIBLE);

        notificationViews.setTextViewText(R.id.pause_record_tv, getString(R.string.pause));
        notificationViews.setImageViewResource(R.id.pause_record_iv, R.drawable.ic_notification_pause);
        notificationViews.setOnClickPendingIntent(R.id.pause_record_rl, pauseIntent);
        notificationViews.setViewVisibility(R.id.close, View.GONE);
    }

    /**
     * Idle layout: start, screenshot, home and close show, while pause and stop are hidden; the
     * pause button's label and intent are left as they were.
     */
    private void showIdleNotification() {
        notificationViews.setViewVisibility(R.id.start_record_rl, View.VISIBLE);
        notificationViews.setViewVisibility(R.id.screen_shot_rl, View.VISIBLE);
        notificationViews.setViewVisibility(R.id.home_rl, View.VISIBLE);
        notificationViews.setViewVisibility(R.id.pause_record_rl, View.GONE);
        notificationViews.setViewVisibility(R.id.stop_record_rl, View.GONE);
        notificationViews.setViewVisibility(R.id.close, View.VISIBLE);
    }

    /**
     * Creates the PendingIntents and RemoteViews lazily, applies the layout for the action, builds
     * the Notification once, then re-posts it with startForeground under id 428. Every button
     * broadcasts to SelfReceiver with its own action string. Actions not matched below leave the
     * views unchanged.
     */
    private void updateNotification(boolean start, String action) {
        if (resumeIntent == null) {
            Intent resumeSelfIntent = new Intent(this, SelfReceiver.class);
            // Request codes are random values from 0 to 9998 with FLAG_UPDATE_CURRENT.
            resumeIntent = PendingIntent.getBroadcast(this, (int) (Math.random() * 9999), resumeSelfIntent.setAction("ActionRecorderResume"), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (pauseIntent == null) {
            Intent pauseSelfIntent = new Intent(this, SelfReceiver.class);
            pauseIntent = PendingIntent.getBroadcast(this, (int) (Math.random() * 9999), pauseSelfIntent.setAction("ActionRecorderPause"), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (notificationViews == null) {
            // Click targets are wired once per RemoteViews object; later calls only change
            // visibility, text and the pause button's intent.
            notificationViews = new RemoteViews(getPackageName(), R.layout.layout_player_notification);

            Intent closeIntent = new Intent(this, SelfReceiver.class);
            PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, (int) (Math.random() * 9999), closeIntent.setAction("ActionCloseBackgroundRecorder"), PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.close, closePendingIntent);

            Intent startIntent = new Intent(this, SelfReceiver.class);
            PendingIntent startPendingIntent = PendingIntent.getBroadcast(this, (int) (Math.random() * 9999), startIntent.setAction("ActionRecorderStart"), PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.start_record_rl, startPendingIntent);

            Intent stopIntent = new Intent(this, SelfReceiver.class);
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, (int) (Math.random() * 9999), stopIntent.setAction("ActionRecorderStop"), PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.stop_record_rl, stopPendingIntent);

            Intent screenShotIntent = new Intent(this, SelfReceiver.class);
            PendingIntent screenShotPendingIntent = PendingIntent.getBroadcast(this, (int) (Math.random() * 9999), screenShotIntent.setAction("ActionScreenShot"), PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.screen_shot_rl, screenShotPendingIntent);

            Intent homeIntent = new Intent(this, SelfReceiver.class);
            PendingIntent homePendingIntent = PendingIntent.getBroadcast(this, (int) (Math.random() * 9999), homeIntent.setAction("Action83fZWwoB"), PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.home_rl, homePendingIntent);
            // The app icon shares the home button's intent.
            notificationViews.setOnClickPendingIntent(R.id.icon, homePendingIntent);

            Intent goIntent = new Intent(this, SelfReceiver.class);
            PendingIntent goPendingIntent = PendingIntent.getBroadcast(this, (int) (Math.random() * 9999), goIntent.setAction("ActionGoTools"), PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.tools_rl, goPendingIntent);
        }
        if ("ACTION_START_RECORD".equals(action)) {
            showRecordingNotification();
        } else if ("ACTION_PAUSE_RECORD".equals(action)) {
            showPauseNotification();
        } else if ("ACTION_RESUME_RECORD".equals(action)) {
            // Resume only switches the pause button back; which buttons are visible stays as the
            // previous layout left it.
            notificationViews.setTextViewText(R.id.pause_record_tv, getString(R.string.pause));
            notificationViews.setImageViewResource(R.id.pause_record_iv, R.drawable.ic_notification_pause);
            notificationViews.setOnClickPendingIntent(R.id.pause_record_rl, pauseIntent);
            notificationViews.setViewVisibility(R.id.close, View.GONE);
        } else if ("ACTION_STOP_RECORD".equals(action)) {
            // Gives the same result as showIdleNotification.
            notificationViews.setViewVisibility(R.id.start_record_rl, View.VISIBLE);
            notificationViews.setViewVisibility(R.id.screen_shot_rl, View.VISIBLE);
            notificationViews.setViewVisibility(R.id.home_rl, View.VISIBLE);
            notificationViews.setViewVisibility(R.id.pause_record_rl, View.GONE);
            notificationViews.setViewVisibility(R.id.stop_record_rl, View.GONE);
            notificationViews.setViewVisibility(R.id.close, View.VISIBLE);
        } else if ("ACTION_NORMAL".equals(action)) {
            showIdleNotification();
        } else if ("ACTION_ONLY_KEEP_NOTIFICATION_SHOW".equals(action) || "ACTION_SHOW_SCREEN_SHOT_VIEW".equals(action)) {
            // These two actions take their layout from settings instead of from the action, so the
            // first post from onCreate matches the recorder's current state.
            if (MyApplication.getInstance().getSettings().isRecording()) {
                if (MyApplication.getInstance().getSettings().isPaused()) {
                    showPauseNotification();
                } else {
                    showRecordingNotification();
                }
            } else {
                showIdleNotification();
            }
        }
        // Built only once. API 26 and above need a channel and use setCustomContentView; older
        // versions use NotificationCompat with setContent.
        if (notification == null) {
            if (Build.VERSION.SDK_INT >= 26) {
                Notification.Builder builder = new Notification.Builder(this, ensureChannelId());
                builder.setSmallIcon(R.drawable.small_notification);
                builder.setAutoCancel(false);
                builder.setOngoing(true);
                builder.setCustomContentView(notificationViews);
                notification = builder.build();

            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(R.drawable.small_notification);
                builder.setAutoCancel(false);
                builder.setOngoing(true);
                builder.setContent(notificationViews);
                notification = builder.build();
            }
        }
        try {
            // Failures of startForeground are printed and ignored.
            startForeground(428, notification);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only on the API 26 path. It creates a low-importance channel with vibration and
     * lights off, once, and caches its id; if NotificationManager is unavailable it returns an
     * empty id and leaves channelId null, so the next call tries again.
     */
    private String ensureChannelId() {
        if (channelId != null) return channelId;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return "";
        channelId = "inshotvideorecorder";
        NotificationChannel channel = new NotificationChannel(channelId, "ExampleRecorder", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Display record state.");
        channel.enableVibration(false);
        channel.enableLights(false);
        manager.createNotificationChannel(channel);
        return channelId;
    }

    /**
     * Creates the screenshot directory if needed and returns null when it is not writable;
     * processImage's try block turns that null into a null result.
     */
    public static final File getScreenshotFile(String fileName) {
        File dir = new File(SavePathHelper.getScreenshotDir());
        dir.mkdirs();
        if (dir.canWrite()) return new File(dir, fileName);
        return null;
    }

    /* =============== MediaProjection / VirtualDisplay / ImageReader capture logic =============== */

    private MediaProjection mediaProjection = null;
    private VirtualDisplay virtualDisplay = null;
    private WindowManager windowManager = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private ImageReader imageReader = null;
    private DisplayMetrics displayMetrics = null;
    private int virtualDisplayDpi = 0;
    private String screenshotTimestamp = null;
    private SimpleDateFormat dateFormat = null;
    private String screenshotDir = null;
    private String screenshotPath = null;
    private int projectionRetryCount = 0;
    private ScreenshotProcessor.ScreenshotListener screenshotCallback;

    /**
     * Sets up the file-name date format, which has second resolution, and the real screen size
     * used by createVirtualDisplay.
     */
    private void initDisplayMetrics() {
        dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        Point realYWidth = ScreenMetrics.getRealScreenSize(MyApplication.getInstance());
        screenWidth = realYWidth.x;
        screenHeight = realYWidth.y;

        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        virtualDisplayDpi = 1;
    }

    private void initProjectionServices() {
        screenshotDir = SavePathHelper.getScreenshotDir();
        mediaProjectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Prefers the projection the application already holds, otherwise acquires one. imageReader
     * must exist first; prepareCapture creates it before this runs.
     */
    public void startCapture() {
        imageRetryCount = 0;
        mediaProjection = MyApplication.getInstance().getMediaProjection();
        if (mediaProjection != null) {
            createVirtualDisplay();
        } else {
            acquireMediaProjection();
            createVirtualDisplay();
        }
    }

    /**
     * When not recording, any projection the app holds is stopped and a new one is made from the
     * stored result code and data; while recording, the app's projection is reused. On the first
     * exception, retryCount becomes 1 and the app's manager is cleared, so startScreenshotFlow
     * launches StartRecordActivity. A second consecutive exception raises the count to 2, falls
     * through and resets it to 0.
     */
    public void acquireMediaProjection() {
        mediaProjectionData = ((MyApplication) getApplication()).getResultData();
        mediaProjectionResultCode = ((MyApplication) getApplication()).getResultCode();
        mediaProjectionManager = ((MyApplication) getApplication()).getProjectionManager();
        try {
            if (!recordingActive) {
                if (MyApplication.getInstance().getMediaProjection() != null) {
                    mediaProjection = MyApplication.getInstance().getMediaProjection();
                    stopMediaProjection();
                }
                mediaProjection = mediaProjectionManager.getMediaProjection(mediaProjectionResultCode, mediaProjectionData);
            } else {
                mediaProjection = MyApplication.getInstance().getMediaProjection();
            }
        } catch (final Exception e) {
            ((MyApplication) getApplication()).setProjectionManager((MediaProjectionManager) null);
            mediaProjection = null;
            e.printStackTrace();
            retryCount++;
            if (retryCount <= 1) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                startScreenshotFlow();
                return;
            }
        }
        retryCount = 0;
        // Without a projection, any queued capture steps are dropped.
        if (mediaProjection == null) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Mirrors the real screen size into imageReader's surface. On a SecurityException it retries
     * once, if the app still has a projection manager: the app's projection is stopped and
     * cleared, a new one is acquired, and this method runs again. projectionRetryCount is reset
     * only in captureScreenshot, so a second SecurityException in the same capture gives up. Any
     * other exception only releases.
     */
    private void createVirtualDisplay() {
        if (mediaProjection == null) return;
        try {
            virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", screenWidth, screenHeight,
                    virtualDisplayDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);
        } catch (SecurityException e) {
            releaseVirtualDisplay();
            e.printStackTrace();
            if (projectionRetryCount >= 1) return;
            if (((MyApplication) getApplication()).getProjectionManager() == null) return;
            try {
                if (MyApplication.getInstance().getMediaProjection() != null) {
                    MyApplication.getInstance().getMediaProjection().stop();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            MyApplication.getInstance().setMediaProjection((MediaProjection) null);
            projectionRetryCount++;
            acquireMediaProjection();
            createVirtualDisplay();
        } catch (Exception e) {
            releaseVirtualDisplay();
            e.printStackTrace();
        }
    }

    /**
     * Each read first calls releaseResources, which hides the floating windows and cancels the
     * notification. A null image is retried every 20 ms; the fifth null read runs prepareCapture
     * again, which builds a new reader and lets startCapture reset the count. A non-null image
     * goes to ScreenshotTask on the thread pool.
     */
    private void captureScreenshot() {
        if (mediaProjection == null) return;
        // Gives each capture attempt a fresh SecurityException retry in createVirtualDisplay.
        projectionRetryCount = 0;
        releaseResources();
        Image image = null;
        try {
            image = imageReader.acquireLatestImage();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        if (image == null) {
            imageRetryCount++;
            if (handler == null) {
                handler = new Handler();
            }
            if (imageRetryCount < 5) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        captureScreenshot();
                    }
                }, 20);
            } else {
                prepareCapture();
            }
        } else {
            new ScreenshotTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image);
        }
    }

    /**
     * Stops the projection only when not recording, so a recording keeps its projection; the field
     * is cleared only when the projection is actually stopped.
     */
    private void stopMediaProjection() {
        try {
            if (mediaProjection != null && !recordingActive) {
                mediaProjection.stop();
                mediaProjection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        stopMediaProjection();
    }

    /**
     * Entry point for user-triggered shots. It checks the storage permission first
     * (RequestPermissionActivity), then free space, then the projection permission: without an app
     * projection manager, StartRecordActivity is launched to obtain one; otherwise capture starts
     * at once.
     */
    public void startScreenshotFlow() {
        if (!PermissionHelper.hasPermission(MyApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            RequestPermissionActivity.start(this, 2);
            return;
        }
        if (!hasEnoughStorage()) {
            SpaceWarningActivity.start(this);
            return;
        }
        initProjectionServices();
        if (MyApplication.getInstance().getProjectionManager() == null) {
            StartRecordActivity.launch(this, 2);
        } else {
            prepareCapture();
        }
    }

    private boolean hasEnoughStorage() {
        float freeSpace = StorageUtils.getAvailableSpace();
        // At or below this threshold of StorageUtils' free space, an OutOfMemory event is logged
        // and the shot is refused.
        if (freeSpace <= 1.048576E08F) {
            Analytics.sendEvent("ScreenShot", "OutOfMemory");
            return false;
        }
        return true;
    }

    /**
     * Checks space again because ACTION_START_SHOT enters here directly. It loads
     * ResultCardFactory, builds a fresh reader, then after 5 ms runs startCapture before
     * captureScreenshot, so the display feeds the reader before an image is read.
     */
    private void prepareCapture() {
        if (!hasEnoughStorage()) {
            SpaceWarningActivity.start(this);
            return;
        }
        ResultCardFactory.getInstance().load();
        setupImageReader();
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCapture();
                captureScreenshot();
            }
        }, 5);
    }

    /**
     * The reader matches the real screen size, uses RGBA_8888 and buffers up to 2 images; any
     * previous reader is closed first.
     */
    private void setupImageReader() {
        Point realSizeY = ScreenMetrics.getRealScreenSize(MyApplication.getInstance());
        screenWidth = realSizeY.x;
        screenHeight = realSizeY.y;
        if (imageReader != null) {
            try {
                imageReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageReader = null;
        }
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
    }

    /**
     * Runs processImage on a pool thread and onScreenshotReady on the main thread.
     */
    public class ScreenshotTask extends AsyncTask<Image, Bitmap, Bitmap> {
        @Override
        protected Bitmap doInBackground(Image... params) {
            Bitmap bitmap = processImage(params);
            if (bitmap == null) return null;
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onScreenshotReady(bitmap);
        }

        /**
         * Turns the RGBA image into a bitmap, crops the row padding, scales down after
         * OutOfMemoryError, and writes a JPEG at quality 95 to a time-named file; it returns the
         * bitmap only when the file was written.
         */
        protected Bitmap processImage(Image... images) {
            Bitmap bitmap = null;
            float scaleFactor = 1.0f;
            Image image;

            // Writes the shared fields screenshotTimestamp and screenshotPath from the background
            // thread; the saved-callback later reads the path. Two shots in the same second get
            // the same name, and the later one overwrites the file.
            screenshotTimestamp = dateFormat.format(new Date());

            try {
                screenshotPath = getScreenshotFile(screenshotTimestamp + ".jpg").toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            if (images == null || images.length < 1 || images[0] == null) return null;
            image = images[0];

            int width;
            int height;
            try {
                width = image.getWidth();
                height = image.getHeight();
            } catch (Exception e) {
                return null;
            }

            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Example: width 1080, pixelStride 4 and rowStride 4352 give a rowPadding of 32 bytes,
            // which is 8 extra pixels per row.
            int rowPadding = rowStride - pixelStride * width;

            try {
                // The bitmap is as wide as a full row stride (1088 in the example) so
                // copyPixelsFromBuffer can take the whole buffer; an OutOfMemoryError leaves
                // bitmap null.
                bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
            } catch (OutOfMemoryError e) {
                Analytics.logException(e);
            }

            Bitmap scaledBitmap;
            // At scale 1 the crop keeps width by height, for example 1080 columns out of 1088.
            // Each OutOfMemoryError doubles the scale, so the scales tried are 1, 2, 4, 8 and 16,
            // and the loop gives up after the error at 16; any other exception ends with null.
            while (true) {
                if (bitmap != null) {
                    try {
                        if (scaleFactor > 1.0f) {
                            // Passes min(width, height) / scaleFactor to BitmapScaler, for example
                            // 540 for a 1080x2340 image at scale 2.
                            bitmap = BitmapScaler.scale(bitmap, (int) (Math.min(width, height) / scaleFactor));
                        }
                        scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) (width / scaleFactor),
                                (int) ((height / scaleFactor - (scaleFactor - 1.0f) * rowPadding / pixelStride)));
                        break;
                    } catch (OutOfMemoryError e) {
                        Analytics.logException(e);
                        if (scaleFactor > 8.0f) {
                            scaledBitmap = null;
                            break;
                        }
                        scaleFactor *= 2.0f;
                    } catch (Exception e) {
                        e.printStackTrace();
                        scaledBitmap = null;
                        break;
                    }
                } else {
                    scaledBitmap = null;
                    break;
                }
            }

            // Bitmap.createBitmap can return the source itself when nothing is cut, so the
            // original is recycled only when a separate bitmap was made.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
                bitmap = scaledBitmap;
            }

            image.close();

            File takeShotFile = null;
            if (bitmap != null) {
                try {
                    takeShotFile = new File(screenshotPath);
                    // A file already at this path is overwritten by the stream below.
                    if (!takeShotFile.exists()) {
                        takeShotFile.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(takeShotFile);
                    if (fos != null) {
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    takeShotFile = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    takeShotFile = null;
                }
            }
            // Returns null when nothing was written, even though a bitmap exists.
            if (takeShotFile != null) return bitmap;
            return null;
        }

        /**
         * Passes the bitmap, which may be null, together with screenshotCallback to
         * ScreenshotProcessor, whose saved or failed callback finishes the flow.
         */
        protected void onScreenshotReady(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            new ScreenshotProcessor(MyApplication.getInstance()).process(bitmap, screenshotCallback, false, false);
        }
    }
}
