/*
 * Quick Settings tile that starts or stops screen recording. It registers on EventBus for
 * RecordingState events and asks the recorder service for its status whenever the tile becomes
 * visible. On click it either stops an active recording or launches the start flow, with
 * one-second debouncing against repeated taps. The recorder is reached through
 * BasicScreenRecordService or ScreenRecorderService, depending on the application's
 * touch-indicator setting.
 */
package com.dravelor.recorder.audio.videoeditor.services;

import android.annotation.TargetApi;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.quicksettings.TileService;

import com.dravelor.recorder.audio.videoeditor.activities.RequestPermissionActivity;
import com.dravelor.recorder.audio.videoeditor.activities.SplashBeforeActivity;
import com.dravelor.recorder.audio.videoeditor.activities.StartRecordActivity;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.receivers.SelfReceiver;
import com.dravelor.recorder.audio.videoeditor.recorder.basicmode.BasicScreenRecordService;
import com.dravelor.recorder.audio.videoeditor.widget.ActivityStack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.PermissionUtils;
import unnamed.PreferenceUtils;
import unnamed.Analytics;
import unnamed.RecordingState;

@TargetApi(Build.VERSION_CODES.N)
public class QuickScreenRecordSettingService extends TileService {
    /**
     * Starts as not recording and is replaced by each RecordingState event that reaches
     * onUpdateRecordingState.
     */
    private RecordingState recordingState = new RecordingState(false,false);

    /**
     * Time this tile last started a recording, used to ignore stop taps within one second of a
     * start.
     */
    private long lastRecordToggle;
    /**
     * Time of the last click handled in the non-running path, used for the one-second debounce.
     */
    private long lastClickTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onTileAdded() {

    }

    @Override
    public void onTileRemoved() {

    }

    /**
     * Each time the tile is shown, the recorder service is asked for its status; the tile's state
     * changes only when an event reaches onUpdateRecordingState.
     */
    @Override
    public void onStartListening() {
        queryRecordingState();
    }

    @Override
    public void onStopListening() {

    }

    @Override
    public void onClick() {
        if (MyApplication.getInstance() == null) {
            return;
        }
        MyApplication.getInstance().setLaunchedInApp(false);
        SelfReceiver.collapseStatusBar(MyApplication.getInstance());
        long clickTime = System.currentTimeMillis();
        // Clicks within 1000 ms of the last counted click are dropped; lastClickTime only moves at
        // the end of this method, so taps while the app is running never refresh it.
        if (clickTime - lastClickTime < 1000) {
            return;
        }

        // While the app reports running, a click can only stop, and only if recording and more
        // than 1 s after this tile last started a recording; the running flag is cleared first.
        if (MyApplication.getInstance().isRunning()) {
            if (System.currentTimeMillis() - lastRecordToggle > 1000) {
                if (recordingState.isRecording()) {
                    MyApplication.getInstance().setRunning(false);
                    stopRecording();
                }
            }
            return;
        }

        if (recordingState.isRecording()) {
            stopRecording();
        } else {
            startRecording();
            lastRecordToggle = System.currentTimeMillis();
            Analytics.logEvent("LaunchBar", "Record");
        }
        lastClickTime = clickTime;
        PreferenceUtils.getPreferences(this).edit().putBoolean("HaveClickQuickRecordBtn", true).apply();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordingState(RecordingState state) {
        recordingState = state;
    }

    private void queryRecordingState() {
        if (MyApplication.getInstance() == null) {
            return;
        }
        if (MyApplication.getInstance().isTouchIndicator()) {
            BasicScreenRecordService.sendServiceAction(this, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
        } else {
            ScreenRecorderService.startServiceAction(this, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
        }
    }

    private void startRecording() {
        // Users with no prior tile click and no saved recordings are sent to SplashBeforeActivity
        // with every other activity finished; otherwise the storage and audio permissions decide
        // between StartRecordActivity and the permission screen.
        if (!PreferenceUtils.getPreferences(this).getBoolean("HaveClickQuickRecordBtn", false) && PreferenceManager.getDefaultSharedPreferences(QuickScreenRecordSettingService.this).getInt("saveSucsCount", 0) <= 0) {
            SplashBeforeActivity.start(this);
            ActivityStack.getInstance().finishAllExcept(SplashBeforeActivity.class);
        } else if (PermissionUtils.hasPermission(MyApplication.getAppContext(), "android.permission.WRITE_EXTERNAL_STORAGE") && PermissionUtils.hasPermission(MyApplication
                .getAppContext(), "android.permission.RECORD_AUDIO")) {
            StartRecordActivity.launch(MyApplication.getInstance(), 1);
        } else {
            RequestPermissionActivity.start(MyApplication.getInstance(), 1);
        }
    }

    private void stopRecording() {
        if (MyApplication.getInstance() == null) {
            return;
        }
        // Uses the same isTouchIndicator choice as queryRecordingState, so the stop goes to the
        // service that was queried.
        if (MyApplication.getInstance().isTouchIndicator()) {
            BasicScreenRecordService.sendServiceAction(MyApplication.getInstance(), "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
        } else {
            ScreenRecorderService.startServiceAction(MyApplication.getInstance(), "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
        }
    }
}
