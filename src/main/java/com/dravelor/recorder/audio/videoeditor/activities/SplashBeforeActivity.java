/*
 * Routing step run at launch that adjusts app state in initViews and finishes at once. It turns
 * night mode off, drops the face-camera setting when overlay or camera permission is missing or
 * else starts the face-camera service, and enables system-audio recording when both the
 * screenshot-view setting and overlay permission are on. It then opens SplashActivity or, for a
 * returning user with storage permission, starts FloatingService with its open option instead of
 * any screen.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.services.FloatingFaceCamService;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;

import unnamed.AppPreferences;
import unnamed.FloatingViewController;
import unnamed.PermissionHelper;
import unnamed.ScreenMetrics;

public class SplashBeforeActivity extends AppActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SplashBeforeActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ScreenMetrics.startActivity(context, intent);
        } else {
            context.startActivity(intent);
        }
    }


    @Override
    int getLayoutId() {
        return R.layout.activity_splash_before;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        MyApplication.getInstance().setNightMode(false);

        boolean isFloatViewPermissionGranted = FloatingViewController.getInstance().canDrawOverlays(this);

        boolean hasOpenFaceCamera = AppPreferences.getPreferences(MyApplication.getAppContext()).getBoolean("OpenCamera", false);
        boolean isCameraPermissionGranted = PermissionHelper.hasPermission(this, Manifest.permission.CAMERA);
        // Clearing the preference keeps the face camera from being started without the permissions
        // it needs.
        if (hasOpenFaceCamera && (!isFloatViewPermissionGranted || !isCameraPermissionGranted)) {
            AppPreferences.getPreferences(MyApplication.getAppContext()).edit().putBoolean("OpenCamera", false).apply();
        } else if (hasOpenFaceCamera) {
            FloatingFaceCamService.startWithAction(this, "");
        }

        boolean recordInternalAudio = AppPreferences.getPreferences(MyApplication.getAppContext()).getBoolean("OpenScreenShotView", false);
        if (isFloatViewPermissionGranted && recordInternalAudio) {
            MyApplication.getInstance().setRecordSystemAudio(true);
        }

        // Audio enabled, missing overlay permission, FloatingService.wasRecording set, or a hidden
        // record view each send the user through the splash screen.
        if (MyApplication.getInstance().isAudioEnabled() || !isFloatViewPermissionGranted || FloatingService.wasRecording || FloatingService.isRecordViewHidden()) {
            startActivity(new Intent(SplashBeforeActivity.this, SplashActivity.class));
        } else if (PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && AppPreferences.getPreferences(this).getBoolean("HaveEntryApp", false)) {
            FloatingService.startWithAction(this, "ACTION_NORMAL_WITH_OPTION_OPEN");
        } else {
            startActivity(new Intent(SplashBeforeActivity.this, SplashActivity.class));
        }

        // Finishes in every branch so this step does not stay in the back stack.
        finish();
    }

    @Override
    void initData() {

    }
}
