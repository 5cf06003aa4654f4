/*
 * Quick Settings tile that takes a screenshot. A tap collapses the status bar, logs the event, and
 * half a second later asks FloatingService to start a shot.
 */
package com.dravelor.recorder.audio.videoeditor.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.service.quicksettings.TileService;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.receivers.SelfReceiver;

import unnamed.Analytics;

@TargetApi(Build.VERSION_CODES.N)
public class QuickScreenshotSettingsService extends TileService {


    @Override
    public void onTileAdded() {

    }

    @Override
    public void onTileRemoved() {

    }

    @Override
    public void onStartListening() {
        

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
        SelfReceiver.collapseStatusBar(this);
        scheduleScreenshot(this);
        Analytics.logEvent("LaunchBar", "ScreenShot");
    }


    /**
     * Handler() binds to the calling thread's looper, the main thread for tile clicks, so the shot
     * request runs 500 ms after the collapse was requested; a null context schedules nothing.
     */
    private void scheduleScreenshot(final Context context) {
        if(context != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FloatingService.startWithAction(context, "ACTION_START_SHOT_FROM_NOTIFICATION");
                }
            }, 500);
        }
    }
}
