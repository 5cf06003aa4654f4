/*
 * Full-screen tools panel with three switches: a floating screenshot button, a face camera and a
 * brush overlay. Each switch saves its preference and starts or stops its feature. Every switch
 * needs overlay permission; without it, turning one on asks for the permission and the panel
 * closes. Turning on the screenshot switch first plays a slide animation and applies the change
 * only when that animation ends. Closing goes through finishWithDelay, a 100 ms delay followed by
 * the exit transition.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.Manifest;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.services.FloatingFaceCamService;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;
import com.dravelor.recorder.audio.videoeditor.widget.BrushFloatWindow;

import unnamed.PermissionUtils;
import unnamed.PreferenceUtils;
import unnamed.ActivityUtils;
import unnamed.Analytics;
import unnamed.OverlayPermissionHelper;

public class ToolsActivity
        extends AppActivity
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private View containerView;
    private View closeView;
    private View screenShotView;
    private View screenShotAnimView;
    private Switch screenShotSwitch;
    private Switch cameraSwitch;
    private View screenShotRowView;
    private View cameraRowView;
    private View brushRowView;
    private Switch brushSwitch;

    /**
     * True while the screenshot animation runs; a tap on the background does not close the panel
     * during that time.
     */
    private boolean isAnimating;

    @Override
    int getLayoutId() {
        return R.layout.activity_tools;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        setupBrush();
        // The window is resized to the full screen size so the container fills the display.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Point point = ActivityUtils.getScreenSize(this);
        params.width = point.x;
        params.height = point.y;
        getWindow().setAttributes(params);
        containerView = findViewById(R.id.container);
        closeView = findViewById(R.id.close_iv);
        screenShotView = findViewById(R.id.screen_shot_iv);
        screenShotAnimView = findViewById(R.id.screen_shot_anim_iv);
        screenShotSwitch = (Switch) findViewById(R.id.screen_shot_switch);
        cameraSwitch = (Switch) findViewById(R.id.camera_switch);
        screenShotRowView = findViewById(R.id.screen_shot_rl);
        cameraRowView = findViewById(R.id.camera_rl);
        brushSwitch = (Switch) findViewById(R.id.brush_switch);
        brushRowView = findViewById(R.id.brush_rl);

        boolean canDrawOverlays = OverlayPermissionHelper.getInstance().canDrawOverlays(this);
        // A switch starts checked only if overlays can be drawn and its preference is set; the
        // camera also needs the CAMERA permission. Listeners are attached after setChecked, so
        // these initial values do not trigger onCheckedChanged.
        cameraSwitch.setChecked(canDrawOverlays && PreferenceUtils.getPreferences(MyApplication.getAppContext()).getBoolean("OpenCamera", false) && PermissionUtils.hasPermission(this, Manifest.permission.CAMERA));
        screenShotSwitch.setChecked(canDrawOverlays && PreferenceUtils.getPreferences(MyApplication.getAppContext()).getBoolean("OpenScreenShotView", false));
        brushSwitch.setChecked(canDrawOverlays && PreferenceUtils.getPreferences(MyApplication.getAppContext()).getBoolean("OpenBrushView", false));
        containerView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        screenShotSwitch.setOnCheckedChangeListener(this);
        cameraSwitch.setOnCheckedChangeListener(this);
        brushSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_iv) {
            finishWithDelay();
        } else if (id == R.id.container) {
            if (screenShotRowView != null) {
                screenShotRowView.setBackground(null);
            }
            if (cameraRowView != null) {
                cameraRowView.setBackground(null);
            }
            if (brushRowView != null) {
                brushRowView.setBackground(null);
            }
            if (!isAnimating) {
                finishWithDelay();
            }
        }
    }

    private void finishWithDelay() {
        // With no closeView to post on, the panel finishes at once. Otherwise finish and the exit
        // transition run 100 ms later on the UI thread.
        if (closeView == null) {
            finish();
            return;
        }
        closeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                finishWithAnimation();
            }
        }, 100);
    }

    @Override
    public void goBack() {
        super.goBack();
        // Adds the exit transition to the inherited back handling.
        finishWithAnimation();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggles that arrive after closing has begun are ignored.
        if (isFinishing()) return;
        int id = buttonView.getId();
        if (id == R.id.screen_shot_switch) {
            Analytics.logEvent("ToolsPage", "ScreenShot");
            if (OverlayPermissionHelper.getInstance().canDrawOverlays(this)) {
                if (isChecked) {
                    // Turning the switch on does not save anything here; the preference and the
                    // floating-service action are applied in onAnimationEnd.
                    playScreenShotAnimation();
                } else {
                    // Turning the switch off passes false to setRecordSystemAudio, saves the
                    // preference and tells FloatingService to close the screenshot view; the panel
                    // stays open.
                    MyApplication.getInstance().setRecordSystemAudio(isChecked);
                    PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putBoolean("OpenScreenShotView", isChecked).apply();
                    FloatingService.startWithAction(this, "ACTION_CLOSE_SCREEN_SHOT_VIEW");
                }
            } else {
                if (isChecked) {
                    OverlayPermissionHelper.getInstance().requestOverlay(this);
                }
                finishWithDelay();
            }
        } else if (id == R.id.camera_switch) {
            Analytics.logEvent("ToolsPage", "Camera");
            if (OverlayPermissionHelper.getInstance().canDrawOverlays(this)) {
                if (isChecked) {
                    // Without camera permission the request screen is opened with code 3 and the
                    // preference is not saved yet. In both cases turning the switch on closes the
                    // panel, while turning it off leaves it open.
                    if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                        PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putBoolean("OpenCamera", true).apply();
                        FloatingFaceCamService.startWithAction(this, "");
                    } else {
                        RequestPermissionActivity.start(this, 3);
                    }
                    finishWithDelay();
                } else {
                    FloatingFaceCamService.stopOrRestart(this);
                }
            } else {
                if (isChecked) {
                    OverlayPermissionHelper.getInstance().requestOverlay(this);
                }
                finishWithDelay();
            }
        } else if (id == R.id.brush_switch) {
            if (OverlayPermissionHelper.getInstance().canDrawOverlays(this)) {
                if (isChecked) {
                    PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putBoolean("OpenBrushView", true).apply();
                    // A window is created only if none is stored, so the window from
                    // StartRecordActivity's prompt is not duplicated.
                    if (MyApplication.getInstance().getOverlay() == null) {
                        BrushFloatWindow toolsWindow = new BrushFloatWindow(this);
                        toolsWindow.show();
                        MyApplication.getInstance().setOverlay(toolsWindow);
                    }
                    finishWithDelay();
                } else {
                    PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putBoolean("OpenBrushView", isChecked).apply();
                    // Turning the switch off saves false, closes the stored brush window if there
                    // is one, and tells FloatingService to close its brush view.
                    if (MyApplication.getInstance().getOverlay() != null) {
                        MyApplication.getInstance().getOverlay().close();
                    }
                    FloatingService.startWithAction(this, "ACTION_CLOSE_FLOAT_BRUSH_VIEW");
                }

            } else {
                if (isChecked) {
                    OverlayPermissionHelper.getInstance().requestOverlay(this);
                }
                finishWithDelay();
            }
        }
    }

    private void playScreenShotAnimation() {
        // The animation copy is placed at the screenshot icon's on-screen position, raised by 24
        // dp. It then slides left by its own x offset over 500 ms. For example, an icon at x = 600
        // px moves from 600 to 0 and ends at the left edge. Controls are made non-clickable so no
        // other toggle starts in the meantime.
        isAnimating = true;
        int[] location = new int[2];
        screenShotView.getLocationOnScreen(location);

        int translateY = location[1];
        int translateX = location[0];
        int offsetY = ActivityUtils.dp2px(this, 24.0F);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) screenShotAnimView.getLayoutParams();
        params.topMargin = translateY - offsetY;
        params.leftMargin = translateX;
        screenShotAnimView.setLayoutParams(params);

        AnimationSet animationSet = new AnimationSet(true);

        closeView.setClickable(false);
        screenShotSwitch.setClickable(false);
        cameraSwitch.setClickable(false);
        brushSwitch.setClickable(false);
        Animation translateAnimation = new TranslateAnimation(0, -translateX, 0, 0);
        // Fill-after keeps the copy at its end position until it is hidden in onAnimationEnd.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (screenShotAnimView != null) {
                    screenShotAnimView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This restores clickability and hides the copy, then checks overlay permission
                // again, since it may have changed during the 500 ms. If allowed, it turns on
                // system-audio recording, saves the preference and shows the screenshot view;
                // otherwise it requests the permission. The panel closes either way.
                isAnimating = false;
                if (closeView != null) {
                    closeView.setClickable(true);
                }
                if (screenShotSwitch != null) {
                    screenShotSwitch.setClickable(true);
                }
                if (cameraSwitch != null) {
                    cameraSwitch.setClickable(true);
                }
                if (brushSwitch != null) {
                    brushSwitch.setClickable(true);
                }
                if (screenShotAnimView != null) {
                    screenShotAnimView.setVisibility(View.GONE);
                }
                if (OverlayPermissionHelper.getInstance().canDrawOverlays(ToolsActivity.this)) {
                    MyApplication.getInstance().setRecordSystemAudio(true);
                    PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putBoolean("OpenScreenShotView", true).apply();
                    FloatingService.startWithAction(ToolsActivity.this, "ACTION_SHOW_SCREEN_SHOT_VIEW_FROM_TOOLS");
                } else {
                    OverlayPermissionHelper.getInstance().requestOverlay(ToolsActivity.this);
                }
                finishWithDelay();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationSet.addAnimation(translateAnimation);
        screenShotAnimView.startAnimation(animationSet);
    }

    @Override
    void initData() {
    }
}
