/*
 * Shows a full-screen overlay of tool switches for a screenshot view, a camera overlay and a
 * drawing brush, and turns each feature on or off as its switch changes. showTools checks overlay
 * permission and the static isShowing flag before building an instance. The constructor prepares
 * the window params and registers a home-key receiver, and show() inflates the views, adds the
 * window and takes focus so the back key reaches it. A switch change saves the choice to
 * preferences, starts or stops a service and posts an EventBus event; turning any switch on ends
 * in closeAfterDelay, whose hide() shrinks the panel and, when that animation ends, removes the
 * window and unregisters the receiver.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.RequestPermissionActivity;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.services.FloatingFaceCamService;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;

import org.greenrobot.eventbus.EventBus;

import unnamed.PermissionHelper;
import unnamed.AppPreferences;
import unnamed.Analytics;
import unnamed.FloatingViewController;
import unnamed.BrushSwitchEvent;
import unnamed.CameraSwitchEvent;
import unnamed.ScreenShotSwitchEvent;

/**
 * 悬浮工具窗口，包含截图，画笔，摄像头悬浮窗开关
 */

public class FloatingToolsView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Static so that showTools refuses a second window across instances; it is set only after
     * addView succeeds and cleared at the end of hide()'s animation.
     */
    private static boolean isShowing;

    /**
     * Without overlay permission it requests it and shows nothing; while a window is up, further
     * calls do nothing. Both checks run before the constructor, so no receiver is registered in
     * those cases.
     */
    public static void showTools(Context context) {
        if (!FloatingViewController.getInstance().canDrawOverlays(context)) {
            FloatingViewController.getInstance().requestOverlay(context);
            return;
        }
        if (isShowing) {
            return;
        }
        FloatingToolsView toolsView = new FloatingToolsView(context);
        toolsView.show();
    }

    private Context context;
    private RelativeLayout rootLayout;
    private View container;
    private View closeView;
    private View screenShotView;
    private View screenShotAnimView;
    private Switch screenShotSwitch;
    private Switch cameraSwitch;
    private Switch brushSwitch;
    private View screenShotRow;
    private View cameraRow;
    private View brushRow;

    /**
     * True while the screenshot icon slides; it keeps taps on the background from closing the
     * window mid-animation, though close_iv does not check it.
     */
    private boolean isAnimating;
    /**
     * Guards hide() so that several triggers (delayed close, back key, home key) start only one
     * shrink animation; it is reset when that animation ends.
     */
    private boolean isClosing;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private View toolsContent;
    private SystemDialogReceiver receiver;

    /**
     * Every instance registers a receiver here. The end of hide()'s animation unregisters it, or
     * show() does directly when the window cannot be added.
     */
    public FloatingToolsView(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        windowManager.getDefaultDisplay().getWidth();
        windowManager.getDefaultDisplay().getHeight();

        layoutParams = new WindowManager.LayoutParams();
        // From API 26 app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // FLAG_NOT_FOCUSABLE is not set, so the window can take focus and receive the back key
        // handled in show().
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        // Covering the whole screen lets a tap anywhere on the container outside the panel close
        // the window.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.x = 0;
        layoutParams.y = 0;

        // Registered on the application, so it outlives any activity; ACTION_CLOSE_SYSTEM_DIALOGS
        // arrives when the user presses home or opens recents.
        receiver = new SystemDialogReceiver();
        IntentFilter systemFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        MyApplication.getInstance().registerReceiver(receiver, systemFilter);
    }

    /**
     * If addView throws, isShowing stays false and the receiver is unregistered right away, since
     * an animation on a never-attached view would never end.
     */
    public void show() {
        initViews();
        try {
            windowManager.addView(rootLayout, layoutParams);
            isShowing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(isShowing){
            // A key listener on a window's root only sees keys while that view holds focus, hence
            // the focus requests posted below.
            rootLayout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        hide();
                        return true;
                    }
                    return false;
                }
            });
            // Posted so that focus is requested after the newly added window has been attached.
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    rootLayout.setFocusable(true);
                    rootLayout.setFocusableInTouchMode(true);
                    rootLayout.requestFocus();
                    rootLayout.requestFocusFromTouch();
                }
            });
        } else {
            MyApplication.getInstance().unregisterReceiver(receiver);
        }
    }

    private void initViews() {
        // Inflated with a null parent because the layout becomes the window's root view; each
        // show() builds a fresh set of views.
        rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.activity_tools, null);
        container = rootLayout.findViewById(R.id.container);
        toolsContent = rootLayout.findViewById(R.id.tools_content_rl);
        closeView = rootLayout.findViewById(R.id.close_iv);
        screenShotView = rootLayout.findViewById(R.id.screen_shot_iv);
        screenShotAnimView = rootLayout.findViewById(R.id.screen_shot_anim_iv);
        screenShotSwitch = (Switch) rootLayout.findViewById(R.id.screen_shot_switch);
        cameraSwitch = (Switch) rootLayout.findViewById(R.id.camera_switch);
        screenShotRow = rootLayout.findViewById(R.id.screen_shot_rl);
        cameraRow = rootLayout.findViewById(R.id.camera_rl);
        brushSwitch = (Switch) rootLayout.findViewById(R.id.brush_switch);
        brushRow = rootLayout.findViewById(R.id.brush_rl);

        // Checked only when the saved flag is on and CAMERA is still granted; with the flag on but
        // permission revoked, the switch shows off.
        cameraSwitch.setChecked(AppPreferences.getPreferences(MyApplication.getAppContext())
                .getBoolean("OpenCamera", false)
                && PermissionHelper.hasPermission(context, Manifest.permission.CAMERA));
        screenShotSwitch.setChecked(AppPreferences.getPreferences(MyApplication.getAppContext())
                .getBoolean("OpenScreenShotView", false));
        brushSwitch.setChecked(AppPreferences.getPreferences(MyApplication.getAppContext())
                .getBoolean("OpenBrushView", false));

        // Listeners are attached after the setChecked calls, so restoring saved states does not
        // fire onCheckedChanged.
        container.setOnClickListener(this);
        closeView.setOnClickListener(this);
        toolsContent.setOnClickListener(this);
        screenShotSwitch.setOnCheckedChangeListener(this);
        cameraSwitch.setOnCheckedChangeListener(this);
        brushSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only container, close_iv and tools_content_rl receive this listener; tools_content_rl
        // matches no case, so a tap on it does nothing.
        switch (v.getId()) {
            case R.id.screen_shot_rl:
            case R.id.camera_rl:
            case R.id.container:
            case R.id.brush_rl:
                // Skipped during the screenshot animation, whose end calls closeAfterDelay itself.
                if (!isAnimating) {
                    closeAfterDelay();
                }
                break;
            case R.id.close_iv:
                closeAfterDelay();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.screen_shot_switch :
                Analytics.logEvent("ToolsPage", "ScreenShot");
                // Turning the screenshot view on defers saving, the system-audio flag and the
                // service start to the end of the icon animation; turning it off applies them at
                // once.
                if(isChecked){
                    playScreenShotAnimation();
                } else {
                    MyApplication.getInstance().setRecordSystemAudio(isChecked);
                    AppPreferences.getPreferences(MyApplication.getAppContext())
                            .edit()
                            .putBoolean("OpenScreenShotView", isChecked)
                            .apply();
                    FloatingService.startWithAction(context, "ACTION_CLOSE_SCREEN_SHOT_VIEW");
                    EventBus.getDefault().post(new ScreenShotSwitchEvent(false));
                }
                break;
            case R.id.camera_switch :
                Analytics.logEvent("ToolsPage", "Camera");
                if(isChecked){
                    // Without CAMERA permission it opens the request screen with code 3 and
                    // neither saves the flag nor starts the camera service; the window closes in
                    // both cases.
                    if (!PermissionHelper.hasPermission(context, Manifest.permission.CAMERA)) {
                        RequestPermissionActivity.start(context, 3);
                    } else {
                        AppPreferences.getPreferences(MyApplication.getAppContext())
                                .edit().putBoolean("OpenCamera", true)
                                .apply();
                        FloatingFaceCamService.startWithAction(context, "");
                        EventBus.getDefault().post(new CameraSwitchEvent(true));
                    }
                    closeAfterDelay();
                } else {
                    // Turning the camera off does not touch the saved OpenCamera flag here.
                    FloatingFaceCamService.stopOrRestart(context);
                    EventBus.getDefault().post(new CameraSwitchEvent(false));
                }
                break;
            case R.id.brush_switch:
                Analytics.logEvent("ToolsPage", "ToolsBrush");
                if(isChecked){
                    AppPreferences.getPreferences(MyApplication.getAppContext())
                            .edit().putBoolean("OpenBrushView", true)
                            .apply();
                    // The brush window is kept app-wide on MyApplication, so a second one is
                    // created only when none is stored.
                    if (MyApplication.getInstance().getOverlay() == null) {
                        BrushFloatWindow window = new BrushFloatWindow(context);
                        window.show();
                        MyApplication.getInstance().setOverlay(window);
                        EventBus.getDefault().post(new BrushSwitchEvent(true));
                    }
                    closeAfterDelay();
                } else {
                    AppPreferences.getPreferences(MyApplication.getAppContext())
                            .edit().putBoolean("OpenBrushView", isChecked)
                            .apply();
                    // Closes any stored brush window and also tells FloatingService to close its
                    // brush view.
                    if (MyApplication.getInstance().getOverlay() != null) {
                        MyApplication.getInstance().getOverlay().close();
                    }
                    FloatingService.startWithAction(context, "ACTION_CLOSE_FLOAT_BRUSH_VIEW");
                    EventBus.getDefault().post(new BrushSwitchEvent(false));
                }

                break;
        }
    }

    /**
     * Waits 100 ms on the close button's UI handler before hide(); when closeView is null, hide()
     * is called directly.
     */
    private void closeAfterDelay(){
        if(closeView == null) {
            hide();
            return;
        }
        closeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 100);
    }

    /**
     * Shrinks the panel to half size around its centre over 100 ms, then removes the window in the
     * listener below.
     */
    private void hide() {
        if(isClosing){
            return;
        }
        isClosing = true;
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setDuration(100);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isClosing = false;
                try {
                    // When addView failed, isShowing is false and there is no window to remove.
                    if(isShowing) {
                        windowManager.removeViewImmediate(rootLayout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unregisters the receiver registered in the constructor and clears isShowing, so
                // showTools can open a new window.
                MyApplication.getInstance().unregisterReceiver(receiver);
                isShowing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
       toolsContent.startAnimation(scaleAnimation);
    }

    /**
     * Copies the screenshot icon's on-screen position into the animated view's margins and slides
     * it left by its own x; an icon at x = 540 moves −540 px in 500 ms and ends at the left edge.
     * The window sits at 0,0 with FLAG_LAYOUT_IN_SCREEN, so screen coordinates serve as margins in
     * the root layout.
     */
    private void playScreenShotAnimation() {
        isAnimating = true;
        int[] location = new int[2];
        screenShotView.getLocationOnScreen(location);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) screenShotAnimView.getLayoutParams();
        params.topMargin = location[1];
        params.leftMargin = location[0];
        screenShotAnimView.setLayoutParams(params);

        AnimationSet animationSet = new AnimationSet(true);
        // Controls are made unclickable until the animation ends, so no other switch can change
        // state while the icon moves.
        closeView.setClickable(false);
        screenShotSwitch.setClickable(false);
        cameraSwitch.setClickable(false);
        brushSwitch.setClickable(false);
        Animation animation = new TranslateAnimation(0, -location[0], 0, 0);
        // fillAfter keeps the icon at its end position until it is set to GONE in onAnimationEnd.
        animation.setFillAfter(true);
        animation.setDuration(500);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(screenShotAnimView != null) {
                    screenShotAnimView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                if(closeView != null) {
                    closeView.setClickable(true);
                }
                if(screenShotSwitch != null) {
                    screenShotSwitch.setClickable(true);
                }
                if(cameraSwitch != null) {
                    cameraSwitch.setClickable(true);
                }
                if(brushSwitch != null) {
                    brushSwitch.setClickable(true);
                }
                if(screenShotAnimView != null) {
                    screenShotAnimView.setVisibility(View.GONE);
                }

                // Only with overlay permission does it save the flag, turn system-audio recording
                // on, start the screenshot view and post the event; otherwise it requests the
                // permission and saves nothing, though the switch stays checked in this window.
                if (FloatingViewController.getInstance().canDrawOverlays(context)) {
                    MyApplication.getInstance().setRecordSystemAudio(true);
                    AppPreferences.getPreferences(MyApplication.getAppContext())
                            .edit().putBoolean("OpenScreenShotView", true)
                            .apply();
                    FloatingService.startWithAction(context, "ACTION_SHOW_SCREEN_SHOT_VIEW_FROM_TOOLS");
                    EventBus.getDefault().post(new ScreenShotSwitchEvent(true));
                } else {
                    FloatingViewController.getInstance().requestOverlay(context);
                }

                // The window closes whether or not the permission was present.
                closeAfterDelay();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(animation);
        screenShotAnimView.startAnimation(animationSet);
    }

    /**
     * Hides the tools window when the system reports the home key; the recentapps reason and any
     * other reason cause no action.
     */
    class SystemDialogReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonKey);
                // The reason extra may be absent, so null is checked before comparing.
                if (reason != null) {
                    if (reason.equals(homeKeyReason)) {
                        hide();
                    } else if (reason.equals(recentAppsReason)) {
                    }
                }
            }
        }
    }
}
