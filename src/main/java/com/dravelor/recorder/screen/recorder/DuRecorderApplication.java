/*
 * Application class that sets up the whole app when its process starts and owns the floating
 * recorder's start and stop paths. attachBaseContext wraps the base context with LocaleWrapper.
 * onCreate sets the static context and stop flag, then runs startup steps in a fixed order: leak
 * detection, tracking and reporting, a repeating 12-hour alarm, locale, the client library and ad
 * network, first-start bookkeeping, media libraries and a chained dispatcher. startFloatingWindow
 * and shutdownServices bring the floating window and its services up and down, and onProcessDied
 * restarts through startFloatingWindow. Other classes read the shared static state through
 * getAppContext, isStopped and isStateSet.
 */
package com.dravelor.recorder.screen.recorder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import galmenix.android.GalmenixApp;

import com.dianxinos.DXStatService.stat.TokenManager;
import com.dravelor.recorder.ad.base.DuAdNetwork;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.config.LocaleHelper;
import com.dravelor.recorder.audio.videoeditor.base.config.LocaleWrapper;
import com.dravelor.recorder.audio.videoeditor.base.config.storage.StorageConfig;
import com.dravelor.recorder.audio.videoeditor.base.dispatch.Dispatcher;
import com.dravelor.recorder.audio.videoeditor.base.dispatch.HandlerChain;
import com.dravelor.recorder.audio.videoeditor.base.dispatch.handlers.ActionHandler;
import com.dravelor.recorder.audio.videoeditor.base.dispatch.handlers.ChainHandler;
import com.dravelor.recorder.audio.videoeditor.base.dispatch.handlers.LinkHandler;
import com.dravelor.recorder.audio.videoeditor.base.dispatch.handlers.PageHandler;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.config.DebugConfig;
import com.dravelor.recorder.screen.recorder.config.TrackingConfig;
import com.dravelor.recorder.screen.recorder.main.account.AccountHelper;
import com.dravelor.recorder.screen.recorder.main.brush.BrushWindow;
import com.dravelor.recorder.screen.recorder.main.channel.ChannelUtils;
import com.dravelor.recorder.screen.recorder.main.control.RecorderControl;
import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.main.donation.task.DonationPromptTask;
import com.dravelor.recorder.screen.recorder.main.donation.task.DonationTaskManager;
import com.dravelor.recorder.screen.recorder.main.donation.ui.window.DonationNoticeWindow;
import com.dravelor.recorder.screen.recorder.main.donation.ui.window.DonationPanel;
import com.dravelor.recorder.screen.recorder.main.donation.ui.window.DonationUploader;
import com.dravelor.recorder.screen.recorder.main.donation.widget.DonationBanner;
import com.dravelor.recorder.screen.recorder.main.donation.widget.DonationGoalView;
import com.dravelor.recorder.screen.recorder.main.ForegroundNotifier;
import com.dravelor.recorder.screen.recorder.main.guide.GuideWindow;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.common.ui.dialog.LiveDialog;
import com.dravelor.recorder.screen.recorder.main.picture.picker.data.PickerCache;
import com.dravelor.recorder.screen.recorder.main.recorder.ScreenRecordService;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.FloatingWindowManager;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.config.FloatingWindowConfig;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.menu.FloatingMenu;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.panel.FloatingPanel;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.window.FloatingWindowCleaner;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.window.FloatingWindowController;
import com.dravelor.recorder.screen.recorder.main.recorder.permission.PermissionNotifier;
import com.dravelor.recorder.screen.recorder.main.recorder.permission.PermissionRequestManager;
import com.dravelor.recorder.screen.recorder.main.recorder.permission.PermissionRequester;
import com.dravelor.recorder.screen.recorder.main.scene.tracker.SceneGuideTracker;
import com.dravelor.recorder.screen.recorder.main.sync.SyncManager;
import com.dravelor.recorder.screen.recorder.main.videos.cache.VideoCache;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.YoutubeHelper;
import com.dravelor.recorder.screen.recorder.media.MediaEngine;
import com.dravelor.recorder.screen.recorder.media.MediaMonitor;
import com.dravelor.recorder.screen.recorder.media.report.MediaReportListener;
import com.dravelor.recorder.screen.recorder.media.util.MediaExtractorUtils;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.report.active.ActiveReporter;
import com.dravelor.recorder.screen.recorder.report.pasta.ReferrerTracker;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.AdIdUtils;
import com.dravelor.recorder.screen.recorder.utils.DeviceUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;
import com.dravelor.recorder.screen.recorder.utils.PackageUtils;
import com.dravelor.recorder.screen.recorder.utils.ProcessUtils;
import com.dravelor.recorder.screen.recorder.utils.SettingsStore;
import com.dravelor.recorder.screen.recorder.utils.SignatureUtils;
import com.dravelor.recorder.screen.recorder.utils.StartupUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DuRecorderApplication extends MultiDexApplication {

    /**
     * One receiver instance is the target for both runtime registrations, so
     * registerConnectivityReceiver and unregisterConnectivityReceiver must be given this same
     * object.
     */
    private DuReceiver receiver = new DuReceiver();

    /**
     * Set to the application in onCreate, so it is null only until onCreate runs.
     */
    private static Context appContext;
    /**
     * Boxed so it can hold three states: null before onCreate, false after onCreate or
     * startFloatingWindow, and true after shutdownServices. isStateSet tells null apart from the
     * other two.
     */
    private static Boolean isStopped;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapped before super is called, so resources resolved through this context use whatever
        // locale LocaleWrapper picks. applySavedLocale later re-applies the stored language on top
        // of it.
        base = LocaleWrapper.wrap(base, null);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        GalmenixApp.initialize(this);

        // Assigned before the early returns below, so getAppContext and isStopped also work in the
        // leak-analyzer and ":local" processes.
        appContext = this;
        isStopped = false;

        // LeakCanary does its heap analysis in a separate process of this app, and returning here
        // keeps all app startup out of that process.
        if (com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        com.squareup.leakcanary.LeakCanary.install(this);

        // Nothing else is initialized in the ":local" process
        String process = getPackageName() + ":local";
        if (ProcessUtils.getProcessName(this).equals(process)) {
            return;
        }

        StartupUtils.init(this);

        // Tracking runs before ThreadUtils and EventReporter are initialized, and it also
        // configures the notify client and starts SyncManager.
        initTracking();

        if (DebugConfig.DEBUG) {
        }

        Logger.info("DuRecorderApplication", "Facebook SDK initialized.");

        ThreadUtils.init();

        EventReporter.init(this);

        ReferrerTracker.getInstance(this).start();

        SceneGuideTracker.init(getApplicationContext());

        AliveEventHandler.register();

        // Runs on every process start. scheduleHalfDayTask cancels the previous alarm first, so
        // repeated starts never stack extra alarms.
        scheduleHalfDayTask();

        applySavedLocale();

        initHook();

        // Runs before onStartup, because reportInstallInfo there uses the same client when
        // isIplAllowed is true.
        initIpl();

        initAdNetwork();

        // A new process cannot still be recording, so any persisted recording state is reset here.
        // The value -1 is the same idle state that shutdownServices writes.
        AppSettings.setRecording(false);
        AppSettings.setRecordState(-1);

        // The flag is read here and cleared inside onStartup, so the first-start work runs once
        // for each time the stored flag is true.
        onStartup(AppSettings.isFirstStartup());

        if (AppSettings.shouldRequestPermission()) {
            new PermissionRequester().request();
        }

        if (AppSettings.isResetRequired()) {
            AppSettings.setResetRequired(false);
        }

        initSdkCallbacks();

        initDonation();

        initMediaLibrary();

        MediaExtractorUtils.init();

        initPlugins();

        // From Android N, manifest receivers no longer get CONNECTIVITY_ACTION, so on those
        // versions the receiver is registered at runtime. shutdownServices removes it under the
        // same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerConnectivityReceiver();
        }
    }

    private void initAdNetwork() {
        JSONObject config;
        try {
            // If the bundled JSON string fails to parse, an empty object takes its place. Either
            // way, DuAdNetwork.init gets valid JSON text rebuilt by JSONObject.toString.
            config = new JSONObject(getString(R.string.toolbox_json));
        } catch (JSONException e) {
            config = new JSONObject();
        }
        DuAdNetwork.init(this, config.toString());
        DuAdNetwork.setEnvironment("prod");
        DuAdNetwork.setLaunchChannel(ChannelUtils.getChannel(this));
    }

    private void initTracking() {
        TokenManager.a(true);

        TrackingConfig.init(this);

        initNotify();
        SyncManager.getInstance().start();
    }

    private void initMediaLibrary() {
        MediaEngine.Config config = new MediaEngine.Config();
        config.context = getApplicationContext();
        config.enabled = true;

        // The listener sends the media engine's errors and events into EventReporter, so media
        // failures show up alongside the rest of the app's reports.
        MediaEngine.init(config, new MediaReportListener() {

            @Override
            public void onError(Throwable e) {
                EventReporter.reportException(e);
            }

            @Override
            public void onError(String message, Throwable e) {
                EventReporter.reportException(message, e);
            }

            @Override
            public void onEvent(String category, String type, String object) {
                EventReporter.logEvent(category, type, object);
            }
        });
    }

    private void initDonation() {
        DonationTaskManager.getInstance().addTask(new DonationPromptTask());
    }

    /**
     * checkNewUser runs on every start but reports only once, because of its own stored flag. On a
     * first start, reportStartup runs only if checkInstallTime could write system settings. The
     * first active time is saved and the first-start flag is cleared whether or not that write
     * succeeded.
     */
    private void onStartup(boolean firstStartup) {
        checkNewUser();

        if (firstStartup) {
            // Install time
            boolean success = checkInstallTime();
            if (success) {
                reportStartup();
            }
            // Record first active time
            AppSettings.saveFirstActiveTime();
            // Not first time anymore.
            AppSettings.setFirstStartup(false);
        }

        // Install details
        reportInstallInfo();

        // Reports daily activity until AppSettings marks it done. reportInstallInfo, just above,
        // also runs on every start but applies its own new-user and retry checks.
        if (!AppSettings.isDailyReportDone()) {
            ActiveReporter.reportDailyActive();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applied first, because a configuration change can carry the system locale. The
        // windows notified below then lay themselves out with the stored language.
        applySavedLocale();

        Logger.info("DuRecorderApplication", "onConfigurationChanged:");
        DonationBanner.onOrientationChanged(newConfig.orientation);
        DonationGoalView.onOrientationChanged(newConfig.orientation);
        ScreenRecordService.getInstance(this).onConfigurationChanged(newConfig);
        GuideWindow.onConfigurationChanged(newConfig);
        LiveDialog.onConfigurationChanged(newConfig);
        LiveManager.onConfigurationChanged(newConfig);
        FloatingWindowConfig.onConfigurationChanged(newConfig);
        BrushWindow.onConfigurationChanged(newConfig);
        DonationUploader.onConfigurationChanged(newConfig);
        DonationPanel.onConfigurationChanged(newConfig);
        ForegroundNotifier.onConfigurationChanged(newConfig);
        DonationNoticeWindow.onConfigurationChanged(newConfig);

        // The floating menu is laid out last, after FloatingWindowConfig and the other windows
        // have seen the new configuration.
        FloatingMenu.updateLayout();
    }

    private void applySavedLocale() {
        String localeStr = AppSettings.getLanguage(null);
        // With no stored language (the null default), the current locale is left unchanged.
        if (localeStr != null) {
            LocaleHelper.setLocale(localeStr);
        }
    }

    private void scheduleHalfDayTask() {
        Intent alarmIntent = new Intent(getApplicationContext(), DuReceiver.class);
        alarmIntent.setAction("action_half_day_task_trigger");
        // FLAG_UPDATE_CURRENT with request code 0 yields the same PendingIntent on every start, so
        // the cancel below removes the alarm set by an earlier process.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 1000*60*60 = 3,600,000 fits in an int. The final 12L makes the last multiply a long,
        // giving 43,200,000 ms.
        long halfDayMs = 1000 * 60 * 60 * 12L;
        long triggerTime = System.currentTimeMillis() + halfDayMs;
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        try {
            alarmManager.cancel(pendingIntent);
            // The first alarm fires 12 hours after this start and then every 12 hours, waking the
            // device each time to send action_half_day_task_trigger to DuReceiver. Any exception
            // from AlarmManager is swallowed, so startup continues without the alarm.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, halfDayMs, pendingIntent);
        } catch (Exception e) {
        }
    }


    private void initNotify() {
        com.dianxinos.library.notify.c_2.d_2 initConfiguration = new com.dianxinos.library.notify.c_2.d_2();
        initConfiguration.f = "https://nrcapi.ssl2.example/get";
        initConfiguration.a = getApplicationContext();
        initConfiguration.b = false;
        initConfiguration.e = "com.dravelor.recorder.audio.videoeditor";
        initConfiguration.d = "prod";

        com.dianxinos.notify.ui.b_2.a(initConfiguration);
    }

    /**
     * Report install details.
     */
    private void reportInstallInfo() {
        // Only users that AppSettings counts as new go past this point.
        boolean isNewUser = AppSettings.isNewUser(getApplicationContext());
        if (!isNewUser) {
            if (DebugConfig.DEBUG) {
                Logger.warn("DuRecorderApplication", "not new user, do not report install info");
            }
            return;
        }

        // Install info is handled while fewer than 3 retries are recorded. The non-allowed branch
        // stores 3, and reportInstallDetails stores 4 after sending, so either one stops this
        // branch on later starts. With no network nothing is stored, and the next start tries
        // again.
        if (AppSettings.getDeepLinkRetryCount() < 3) {
            if (NetworkUtils.isNetworkAvailable(this)) {

                if (isIplAllowed()) {
                    com.ipl.iplclient.a.a_2.a(new com.ipl.iplclient.a.a_2.e_2<com.ipl.iplclient.c.b_2>() {
                        @Override
                        public void a(com.ipl.iplclient.c.b_2 result) {
                            // The stored deep link is never null, because a null from the result
                            // becomes an empty string. The stored values are then read back by
                            // reportInstallDetails.
                            AppSettings.setDeepLink(result.e() == null ? "" : result.e());
                            AppSettings.setDeepLinkRetryCount(result.f());
                            AppSettings.saveDeepLinkTime();
                            reportInstallDetails(getApplicationContext());
                        }
                    });
                } else {
                    // When the client is not allowed, there is no deep link to wait for. The link
                    // is stored empty and the retry count set to 3, and the report goes out at
                    // once.
                    AppSettings.setDeepLink("");
                    AppSettings.setDeepLinkRetryCount(3);
                    reportInstallDetails(getApplicationContext());
                }
            }

        }
    }

    /**
     * Saves the install time to the system settings if it is missing.
     * Returns false when the system settings are not writable.
     */
    private boolean checkInstallTime() {
        boolean hasWriteSettings = SettingsStore.canWrite(this);
        if (!hasWriteSettings) {
            Logger.info("DuRecorderApplication", "Settings.System is not writable.");
            EventReporter.reportEvent("category_base", "system_settings_not_writable", null);
            return false;
        }

        // A value of 0 means the key is missing. The first successful call stores the package
        // install time under k_it, and later calls keep the stored value.
        long installTime = SettingsStore.getLong(this, "k_it", 0L);
        if (installTime == 0L) {
            installTime = PackageUtils.getInstallTime(this);
            SettingsStore.putLong(this, "k_it", installTime);
        }
        Logger.info("DuRecorderApplication", "installTime : " + installTime);

        return true;
    }

    private void reportStartup() {
        // Called only on a first start, right after checkInstallTime succeeded. k_s defaults to -1
        // when it has never been written.
        long installTime = SettingsStore.getLong(this, "k_it", 0L);
        int isStartup = SettingsStore.getInt(this, "k_s", -1);
        Logger.info("DuRecorderApplication", "Saved installTime/isStartup : " + installTime + "/" + isStartup);

        long actualInstallTime = PackageUtils.getInstallTime(this);
        // Example: on a fresh install, checkInstallTime has just stored the package install time,
        // so the times match and k_s is -1, which the last branch sets to 0. A later first start
        // with the same install time and k_s already 0 means the app is first-starting again
        // without a reinstall, so the save directory is reported as clear_data. A different stored
        // time means a reinstall, so both keys are reset.
        if (actualInstallTime != installTime) {
            Logger.info("DuRecorderApplication", "update installTime & hasStartup info.");
            try {
                SettingsStore.putLong(this, "k_it", actualInstallTime);
                SettingsStore.putInt(this, "k_s", 0);
            } catch (Exception e) {
            }
        } else {
            if (isStartup == 0) {
                Logger.info("DuRecorderApplication", "hasStartup is true, report save path.");
                String path = StorageConfig.MediaPaths.getSaveDir();
                Logger.info("DuRecorderApplication", "save media data file path:" + path);
                EventReporter.reportEvent("category_base", "clear_data", path);
            } else {
                Logger.info("DuRecorderApplication", "hasStartup is false, record hasStartup as true.");
                SettingsStore.putInt(this, "k_s", 0);
            }
        }
    }

    private void initIpl() {
        com.ipl.iplclient.a.a_2.c_2 builder = new com.ipl.iplclient.a.a_2.c_2(this);
        builder.f = "prod";
        builder.c = false;
        builder.b = isIplAllowed();
        builder.e = SignatureUtils.getSignature(this);
        builder.g = com.dianxinos.DXStatService.stat.c_2.a(this);
        builder.d = AppSettings.getFirstActiveTime();
        builder.h = true;
        if (DebugConfig.DEBUG) {
            Logger.info("IPL", "signature" + ":" + builder.e);
            Logger.info("IPL", "lc:" + builder.g);
            Logger.info("IPL", "firstActiveTime:" + builder.d);
        }
        if (builder.a()) {
            com.ipl.iplclient.a.a_2.a(builder);
            com.ipl.iplclient.a.a_2.b();
        } else {
            Logger.info("IPL", "IPL params invalid");
        }
    }

    /**
     * Returns true only on a non-emulator device at API 15 or higher whose upper-cased Build.BOARD
     * lacks one fixed vendor string. For example, board "msm8996" on API 23 gives true, and any
     * emulator gives false. The same check chooses the branch in reportInstallInfo.
     */
    private static boolean isIplAllowed() {
        boolean isEmulator = DeviceUtils.isEmulator();
        if (!isEmulator) {
            String manufacturer = Build.BOARD;
            manufacturer = manufacturer.toUpperCase();
            if (!manufacturer.contains("MEIZU")) {
                if (Build.VERSION.SDK_INT < 15) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }


    public void startFloatingWindow(boolean menuOpen, String from) {
        // Both flags are reset first, so isStopped reads false even when the pre-Lollipop branch
        // below returns without showing anything.
        isStopped = false;
        RecorderState.isRunning = false;

        // In lower version(< L), floating window is not displayed.
        // So disable it totally.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.error("DuRecorderApplication", "the sdk is not newer than LOLLIPOP" +
                    " so the float window can't display!");
            return;
        }

        // The foreground notifier and the job and daemon services start before the window is
        // shown. shutdownServices stops each of them.
        ForegroundNotifier.getInstance(this).start();

        DuJobService.start(this);
        DaemonService.start(getApplicationContext());

        Bundle bundle = new Bundle();
        // open_menu is added only when the window is not already showing, so calling this again
        // with a visible window leaves the menu as it is.
        if (!FloatingWindowManager.getInstance(this).isShowing()) {
            bundle.putBoolean("open_menu", menuOpen);
        }
        bundle.putString("from", from);
        bundle.putString("brush_type", "drag");
        // The bundle goes out under id 62 before the controller shows the window, and
        // shutdownServices removes the same id.
        RecorderControl.send(62, bundle);
        FloatingWindowController.getInstance(this).show();
        MediaMonitor.start();
    }

    public void shutdownServices() {
        isStopped = true;
        DuJobService.stop(this);
        ScreenRecordService.getInstance(this).release();
        // The window list is read from the controller before destroyInstance discards that
        // instance.
        FloatingWindowCleaner.removeAll(FloatingWindowController.getInstance(this).getWindows());
        FloatingWindowController.destroyInstance();
        FloatingPanel.dismiss();
        ForegroundNotifier.getInstance(this).stop();
        DaemonService.stop(this);
        RecorderControl.remove(62);
        sendQuitBroadcast(this);
        VideoCache.clear();
        // Leaves the same idle recording state that onCreate writes.
        AppSettings.setRecording(false);
        AppSettings.setRecordState(-1);
        PickerCache.clear();
        YoutubeHelper.release();
        com.bumptech.glide.Glide.get(this).clearMemory();
        PermissionRequestManager.release();
        PermissionNotifier.cancel();
        AccountHelper.release();
        MediaMonitor.stop();

        // Matches the version check used for registering in onCreate. Unregistering a receiver
        // that isn't registered throws, which unregisterConnectivityReceiver catches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterConnectivityReceiver();
        }
    }

    public static void sendQuitBroadcast(Context context) {
        // Sent through LocalBroadcastManager, so only receivers registered inside this process for
        // the QUIT_APP action get it.
        Intent stopIntent = new Intent("com.dravelor.recorder.screen.recorder.action.QUIT_APP");
        LocalBroadcastManager.getInstance(context).sendBroadcast(stopIntent);
    }

    public void onProcessDied(boolean shouldHint, String source) {
        // Restarts the floating window with the menu closed and tags the restart with the caller's
        // source, which is also reported as record_process_died.
        startFloatingWindow(false, source);

        EventReporter.reportEvent("record_details",
                "record_process_died", source);
        if (shouldHint) {
            String appName = getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored);
            // The prompt's format string takes the app name twice, so the same value is passed for
            // both arguments.
            ToastUtils.showLong(this,
                    getString(R.string.durec_restart_process_prompt, appName, appName));
        }


        if ("notification".equals(source) &&
                !DuNotificationListenerService.NotificationAccess.isListenerEnabled(this)) {
        }
    }

    public static boolean isStopped() {
        // Treats null, meaning onCreate has not run yet, as not stopped.
        return isStopped != null ? isStopped : false;
    }

    public static boolean isStateSet() {
        return isStopped != null;
    }

    public void checkNewUser() {
        // The stored flag limits the newUser event, which carries the app version, to the first
        // time this runs.
        boolean old = AppSettings.isNewUserReported();
        if (!old) {
            EventReporter.reportEvent("category_base", "newUser", PackageUtils.getAppVersion(appContext));
            AppSettings.setNewUserReported();
        }
    }

    /**
     * The delay is 67 s from now only when no referrer is stored yet and fewer than 67,000 ms have
     * passed since install. Otherwise it is 0. Example: install at t and start at t+20 s with no
     * referrer gives a 67 s delay, while a start at t+90 s, or any start with a referrer, gives 0.
     */
    private void reportInstallDetails(final Context context) {
        final String deepLink = AppSettings.getReferrer();
        long currentTime = System.currentTimeMillis();
        final long installTime = PackageUtils.getInstallTime(context);
        // Without a referrer, wait until 67 seconds have passed since install
        int timeout = 67000;
        if (!TextUtils.isEmpty(deepLink) || (currentTime - installTime >= timeout)) {
            timeout = 0;
        }

        if (DebugConfig.DEBUG) {
            Logger.info("DuRecorderApplication", "reportInstallInfo delay time: " + timeout);
        }

        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                int referrerCheckCount = AppSettings.getDeepLinkRetryCount();
                // 4 is stored after a report is sent, so a count above 3 means the report was
                // already made. Counts from 0 to 3 still report.
                if (referrerCheckCount > 3) {
                    return;
                }

                String signature = SignatureUtils.getSignature(context);
                if (signature == null) {
                    signature = "";
                }
                String aid = AdIdUtils.getAdvertisingId(context);
                if (aid == null) {
                    aid = "";
                }

                // Values are read again when the runnable runs, so a referrer stored during the
                // delay is included. The referrer read at the top only chose the delay.
                String deepLink = AppSettings.getDeepLink();
                String referrer = AppSettings.getReferrer();
                String installer = com.dianxinos.library.notify.m.e_2.b(context, context.getPackageName());

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("install_time", installTime);
                    obj.put("sign", signature);
                    obj.put("lc", com.dianxinos.DXStatService.stat.c_2.a(context));
                    obj.put("referrer", referrer == null ? "" : referrer);
                    obj.put("deep_link", deepLink);
                    obj.put("deep_link_time", AppSettings.getDeepLinkTime());
                    obj.put("deep_link_retry", referrerCheckCount);
                    // ANDROID_ID can be null, and org.json's put removes the key for a null value,
                    // so the report then has no aid field.
                    obj.put("aid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                    obj.put("gaid", aid);
                    obj.put("installer", installer == null ? "" : installer);
                    ReferrerTracker.getInstance(context).report("install_info", obj);
                } catch (JSONException e) {
                    if (DebugConfig.DEBUG) {
                        Logger.error("DuRecorderApplication", e.getMessage());
                    }
                }

                // Stored even when building the JSON failed. The report is tried at most once,
                // since later scheduled runs and the count check in reportInstallInfo both stop at
                // 4.
                AppSettings.setDeepLinkRetryCount(4);
            }
        }, timeout);
    }

    private void initSdkCallbacks() {
        com.c.a.a.d.b_2.a(new com.c.a.a.d.a_2() {
            @Override
            public void a(String category, String key, String message) {
                EventReporter.reportEvent(category, key, message);
            }
        });
        com.c.a.a.e_2.a(false);
    }

    private void initPlugins() {
        Dispatcher pluginManager = Dispatcher.getInstance();

        // Handlers are added in this order with the app's own AppHandler first. The whole chain is
        // installed as the dispatcher's single handler.
        HandlerChain manager = new HandlerChain();
        manager.add(new AppHandler(this));
        manager.add(new LinkHandler());
        manager.add(new PageHandler());
        manager.add(new ActionHandler());
        pluginManager.setHandler(new ChainHandler(manager));
    }

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // On Android O and later, manifest receivers no longer get implicit broadcasts such as
        // ACTION_USER_PRESENT, so it is also listened for here at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            filter.addAction(Intent.ACTION_USER_PRESENT);
        }
        registerReceiver(receiver, filter);
    }

    private void unregisterConnectivityReceiver() {
        // Catches the exception thrown when the receiver is not registered, such as when
        // shutdownServices runs twice or on a version below N.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    private void initHook() {
    }
}
