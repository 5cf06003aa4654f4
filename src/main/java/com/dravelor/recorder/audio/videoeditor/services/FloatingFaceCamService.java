/*
 * Shows the front- or back-facing camera preview in a square overlay window above other apps,
 * which the user can drag, resize from its bottom-right handle and control with close and
 * switch-camera buttons. Callers go through startWithAction and stopOrRestart. onStartCommand
 * either stops the service or inflates and adds the window once. After that, TouchListener edits
 * the shared layoutParams and corners together and pushes them to the WindowManager. The chosen
 * size and camera facing are stored in preferences so the next start reuses them, and
 * CameraListener keeps the application's face-cam flag in step with whether the camera is open.
 */
package com.dravelor.recorder.audio.videoeditor.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.camera.cameraview.CameraView;
import com.dravelor.recorder.audio.videoeditor.camera.cameraview.CameraException;
import com.dravelor.recorder.audio.videoeditor.camera.cameraview.CameraCallback;
import com.dravelor.recorder.audio.videoeditor.camera.cameraview.CameraSession;

import org.greenrobot.eventbus.EventBus;

import unnamed.CameraHelper;
import unnamed.EnabledFlag;
import unnamed.PreferenceUtils;
import unnamed.ActivityUtils;
import unnamed.OverlayPermissionHelper;

public class FloatingFaceCamService extends Service implements View.OnClickListener {
    private View rootView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private CameraView cameraView;

    private View toggleCameraButton;
    private View closeButton;
    private View scaleButton;

    // Window corners: top-left, bottom-left, top-right, bottom-right
    private float[][] corners;
    /**
     * Hides the controls 4 s after they are shown; it is created lazily on first use and restarted
     * when a drag or resize ends while the controls are showing.
     */
    private CountDownTimer hideTimer;

    private float density;
    private int faceCamSize;
    private int screenWidth, screenHeight;
    private int margin, marginBottom;
    private float handleSize;
    /**
     * Set on ACTION_DOWN and reset to 0 on ACTION_UP; ACTION_MOVE takes the resize branch only
     * when this is not 1.
     */
    private int touchMode = 0;
    /**
     * Set to 3 by isInResizeHandle and reset to -1 on ACTION_UP; the resize step runs only while
     * it is 3.
     */
    private int touchedCorner = -1;
    private int pressedCorner = -1;
    /**
     * Smallest pointer movement, 2 dp in pixels, that counts as a drag rather than part of a tap.
     */
    private static int touchSlop;
    /**
     * Pixel bounds that canMoveTo applies to the window's side length during a resize; both are
     * set in updateScreenMetrics.
     */
    private int maxHandleDistance, minHandleDistance;

    /**
     * Mirrors whether toggleControls last showed the buttons; resizing is allowed only while this
     * is true.
     */
    private boolean controlsVisible;
    /**
     * True from ACTION_DOWN until a move exceeds touchSlop, so on ACTION_UP true means the gesture
     * was a tap.
     */
    private boolean dragging;

    /**
     * The temporary-close action stored here makes onDestroy keep the "OpenCamera" preference and
     * skip posting EnabledFlag(false).
     */
    private String lastAction;

    /**
     * Raw screen coordinates of the last handled touch point, from which each move's delta is
     * taken.
     */
    float lastRawX = 0, lastRawY = 0;

    /**
     * Set just before a start intent is sent and cleared when onStartCommand receives one, so it
     * is true only while a start is pending.
     */
    private static boolean startRequested = false;

    /**
     * A failing startService call is caught and only printed, which leaves startRequested set.
     */
    public static void startWithAction(Context context, String action) {
        startRequested = true;
        Intent intent = new Intent(context, FloatingFaceCamService.class);
        intent.setAction(action);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 26 and above with a start still pending, a second start intent carrying "killSelf" is
     * sent, so the stop arrives through onStartCommand in order behind the queued start; otherwise
     * stopService is called directly.
     */
    public static void stopOrRestart(Context context) {
        if (Build.VERSION.SDK_INT >= 26 && startRequested) {
            context.startService(new Intent(context, FloatingFaceCamService.class).putExtra("killSelf", 1));
        } else {
            context.stopService(new Intent(context, FloatingFaceCamService.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createHideTimer() {
        // Ticks do nothing; after 4000 ms onFinish calls toggleControls, which hides the controls,
        // since the timer is only started while they are showing.
        hideTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                toggleControls();
                hideTimer.cancel();
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        density = getResources().getDisplayMetrics().density;
        margin = ActivityUtils.dpToPx(this, 10.0F);
        marginBottom = margin;

        updateScreenMetrics();
        handleSize = ActivityUtils.dpToPx(this, 44.0F);
        touchSlop = ActivityUtils.dpToPx(this, 2.0F);

        // Uses the saved size, or 140 dp, capped so the window plus both side margins fits the
        // screen width; e.g. at density 3 on a 1080 px wide screen, min(420, 1080 − 60) = 420 px.
        faceCamSize = Math.min(
                PreferenceUtils.getPreferences(MyApplication.getAppContext()).getInt("PreFacecamSize",
                        ActivityUtils.dpToPx(this, 140.0F)), screenWidth - margin * 2);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE serves older
        // releases.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y the window's top-left offset in screen pixels, which is
        // what corners[0] tracks.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // FLAG_NOT_FOCUSABLE leaves key input to the app behind while the window still receives
        // touches.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.width = faceCamSize;
        layoutParams.height = faceCamSize;
        layoutParams.x = margin;
        layoutParams.y = margin;
        corners = new float[][]{
                {
                        layoutParams.x, layoutParams.y
                },
                {
                        layoutParams.x, layoutParams.y + layoutParams.height
                },
                {
                        layoutParams.x + layoutParams.width, layoutParams.y
                },
                {
                        layoutParams.x + layoutParams.width,
                        layoutParams.y + layoutParams.height
                }
        };
    }

    /**
     * Called from onCreate and from every configuration change, because width and height swap on
     * rotation.
     */
    private void updateScreenMetrics() {
        Point screenSize = ActivityUtils.getScreenSize(this);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        maxHandleDistance = ActivityUtils.dpToPx(this, 288.0F);
        minHandleDistance = ActivityUtils.dpToPx(this, 80.0F);
        // Caps the resize limit so the square fits the shorter side minus both margins; e.g. at
        // density 3 on 1080×2220 px, min(864, 1080 − 60) = 864 px.
        maxHandleDistance = Math.min(maxHandleDistance, Math.min(screenWidth,
                screenHeight) - margin * 2);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startRequested = false;
        // A null intent, or the killSelf extra sent by stopOrRestart, stops the service without
        // showing anything.
        if (intent == null || intent.hasExtra("killSelf")) {
            stopSelf();
            return START_NOT_STICKY;
        }

        lastAction = intent.getAction();
        // The temporary close stops the service too, but onDestroy then keeps the OpenCamera
        // preference and posts no EnabledFlag.
        if ("ACTION_CLOSE_FACECAM_TEMP".equals(lastAction)) {
            stopSelf();
        } else {
            showFaceCam();
        }
        return START_NOT_STICKY;
    }

    /**
     * Synchronized and guarded by rootView, so repeated start commands never add a second window.
     */
    private synchronized void showFaceCam() {
        if (rootView != null) {
            return;
        }

        // Adding an overlay window without the draw-over-apps permission fails, so the service
        // stops itself instead.
        if (!canDrawOverlay()) {
            stopOrRestart(this);
            return;
        }

        rootView = LayoutInflater.from(this).inflate(R.layout.float_facecam_layout, null);
        toggleCameraButton = rootView.findViewById(R.id.toggleCamera);
        closeButton = rootView.findViewById(R.id.close);
        scaleButton = rootView.findViewById(R.id.scale);

        toggleCameraButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        CameraHelper.setMode(0);
        cameraView = (CameraView) rootView.findViewById(R.id.camera);
        cameraView.addCameraListener(new CameraListener());

        rootView.setOnTouchListener(new TouchListener());

        windowManager.addView(rootView, layoutParams);

        // The camera is opened from a global-layout callback rather than directly, so it runs only
        // after the added window has been laid out; the listener stays registered and re-checks
        // cameraView each time.
        cameraView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (cameraView != null) {
                    cameraView.open();
                }
            }
        });
    }

    private boolean canDrawOverlay() {
        return OverlayPermissionHelper.getInstance().canDrawOverlays(this);
    }

    /**
     * Brings the camera in line with the stored "FacingType" (1 after switching to front, 0 after
     * back, as switchCamera writes it); it is called from onCameraOpened so a reopened camera
     * keeps the last chosen side.
     */
    private void syncCameraFacing() {
        if (cameraView == null) {
            return;
        }
        int targetFacing = PreferenceUtils.getPreferences(this).getInt("FacingType", 1);
        if (cameraView.getFacing().value() != targetFacing) {
            cameraView.toggleFacing();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenMetrics();

        boolean update = false;
        // If the right or bottom edge now reaches the margin strip, the window is pulled back
        // inside and corners rebuilt; e.g. width 420, margin 30, new screenWidth 1080 and x 1700
        // gives 2120 ≥ 1050, so x = 1080 − 420 − 30 = 630.
        if (layoutParams.x + layoutParams.width >= screenWidth - margin) {
            layoutParams.x = screenWidth - layoutParams.width - margin;
            update = true;
        }
        if (layoutParams.height + layoutParams.y >= screenHeight - marginBottom) {
            layoutParams.y = screenHeight - layoutParams.width - margin;
            update = true;
        }
        if (update) {
            corners[0][0] = layoutParams.x;
            corners[0][1] = layoutParams.y;
            corners[1][0] = layoutParams.x;
            corners[1][1] = layoutParams.y + layoutParams.height;
            corners[2][0] = layoutParams.x + layoutParams.width;
            corners[2][1] = layoutParams.y;
            corners[3][0] = corners[2][0];
            corners[3][1] = corners[1][1];
            try {
                windowManager.updateViewLayout(rootView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The camera is closed, destroyed and reopened so the preview is rebuilt after the
        // configuration change.
        if (cameraView != null) {
            cameraView.close();
        }
        if (cameraView != null) {
            cameraView.destroy();
        }
        if (cameraView != null) {
            cameraView.open();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The size is saved even on a temporary close, so onCreate restores it on the next start.
        PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putInt("PreFacecamSize", faceCamSize).apply();
        if (!"ACTION_CLOSE_FACECAM_TEMP".equals(lastAction)) {
            PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putBoolean("OpenCamera", false).apply();
        }
        MyApplication.getInstance().setFaceCam(false);
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        if (cameraView != null) {
            cameraView.close();
        }

        if (cameraView != null) {
            cameraView.destroy();
        }

        if (windowManager != null && rootView != null) {
            // Removes the window synchronously while the service is being destroyed.
            windowManager.removeViewImmediate(rootView);
        }
        rootView = null;

        if (!"ACTION_CLOSE_FACECAM_TEMP".equals(lastAction)) {
            EventBus.getDefault().post(new EnabledFlag(false));
        }
    }

    /**
     * Applies a size already given to the window to the camera view inside it; value must be an
     * Integer, as it is cast without a check. Returns false and changes nothing when there is no
     * camera view, or when the view lacks hardware acceleration and a positive size is asked.
     */
    public boolean setFaceCamSize(Object value, String key) {
        if (cameraView == null) {
            return false;
        } else if (!cameraView.isHardwareAccelerated()
                && (Integer) value > 0) {
            showToast("This device does not support hardware acceleration. "
                    + "In this case you can not change width or height." + " The view "
                    + "will act as WRAP_CONTENT by default.", true);
            return false;
        }

        faceCamSize = (Integer) value;
        cameraView.getLayoutParams().width = (int) (Integer) value;
        cameraView.getLayoutParams().height = (int) (Integer) value;
        cameraView.setLayoutParams(cameraView.getLayoutParams());
        return true;
    }

    /**
     * Ignored while the camera is busy; the new facing is saved as "FacingType" so
     * syncCameraFacing restores it on the next open.
     */
    private void switchCamera() {
        if (cameraView == null) {
            return;
        } else if (cameraView.isBusy()) {
            return;
        }

        switch (cameraView.toggleFacing()) {
            case FRONT:
                showToast("Switched to front camera!", false);
                PreferenceUtils.getPreferences(this).edit().putInt("FacingType", 1).apply();
                break;

            case BACK:
                showToast("Switched to back camera!", false);
                PreferenceUtils.getPreferences(this).edit().putInt("FacingType", 0).apply();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggleCamera:
                switchCamera();
                break;

            case R.id.close:
                // Closing goes through stopOrRestart, so a start that is still pending is handled
                // before the stop.
                stopOrRestart(this);
                break;
        }
    }

    /**
     * Visibility is judged from the close and switch buttons: if either is showing, all three are
     * hidden; otherwise all are shown and the 4 s hide timer starts. The timer is cancelled first
     * so a pending hide cannot undo a fresh show.
     */
    private void toggleControls() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (closeButton.getVisibility() == View.VISIBLE
                || toggleCameraButton.getVisibility() == View.VISIBLE) {
            controlsVisible = false;
            closeButton.setVisibility(View.GONE);
            toggleCameraButton.setVisibility(View.GONE);
            scaleButton.setVisibility(View.GONE);
        } else {
            if (hideTimer == null) {
                createHideTimer();
            }
            hideTimer.start();
            controlsVisible = true;
            closeButton.setVisibility(View.VISIBLE);
            toggleCameraButton.setVisibility(View.VISIBLE);
            scaleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps MyApplication's face-cam flag true only between a successful open and the next close
     * or error.
     */
    private class CameraListener extends CameraCallback {
        @Override
        public void onCameraOpened(CameraSession session) {
            MyApplication.getInstance().setFaceCam(true);
            syncCameraFacing();
        }

        @Override
        public void onCameraError(CameraException exception) {
            super.onCameraError(exception);
            MyApplication.getInstance().setFaceCam(false);
            showToast("Got CameraException #" + exception.getReason(), true);
        }

        @Override
        public void onCameraClosed() {
            super.onCameraClosed();
            MyApplication.getInstance().setFaceCam(false);
        }
    }

    /**
     * ACTION_DOWN chooses move or resize and records the point, ACTION_MOVE past touchSlop applies
     * the delta, and ACTION_UP resets the mode and either toggles the controls or restarts the
     * hide timer. Every event returns true, so the window consumes all touches.
     */
    private class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    // 2 = resize from the bottom-right handle, 1 = move the window
                    if (isInResizeHandle(rawX, rawY)) {
                        touchMode = 2;
                    } else {
                        touchMode = 1;
                    }
                    lastRawX = rawX;
                    lastRawY = rawY;
                    break;

                case MotionEvent.ACTION_UP:
                    touchMode = 0;
                    pressedCorner = -1;
                    touchedCorner = -1;
                    // dragging still true means no move passed touchSlop, so the gesture was a tap
                    // and toggles the controls; after a real drag, visible controls just get a
                    // fresh 4 s.
                    if (dragging) {
                        toggleControls();
                    } else {
                        if (closeButton.getVisibility() == View.VISIBLE
                                || toggleCameraButton.getVisibility() == View.VISIBLE) {
                            if (hideTimer == null) {
                                createHideTimer();
                            }
                            hideTimer.start();
                        }
                    }

                    break;

                case MotionEvent.ACTION_MOVE:

                    // Motion within the slop is ignored and lastRawX/Y are kept, so small jitter
                    // adds up until it passes 2 dp.
                    if (Math.abs(event.getRawX() - lastRawX) > touchSlop
                            || Math.abs(event.getRawY() - lastRawY) > touchSlop) {
                        dragging = false;

                        // Resizing needs the press to have started in the handle rather than in
                        // move mode, and the controls to be showing; any other drag moves the
                        // window.
                        if (touchMode != 1 && controlsVisible) {
                            // When canMoveTo returns true, the motion would push the square past a
                            // screen edge or a size bound. The event is consumed, and only the
                            // last point advances.
                            if (canMoveTo(event.getRawX(), event.getRawY(), lastRawX, lastRawY)) {
                                lastRawX = event.getRawX();
                                lastRawY = event.getRawY();
                                return true;
                            }
                            // Only the bottom-right corner resizes, and the larger axis delta is
                            // applied to both coordinates so the window stays square; e.g. dx =
                            // 12, dy = −5 gives 12 − 5 > 0, so change = 12 and the width grows by
                            // 12 px.
                            if (touchedCorner == 3) {
                                float change = Math.abs(event.getRawX() - lastRawX)
                                        - Math.abs(event.getRawY() - lastRawY) > 0 ? event.getRawX()
                                        - lastRawX : event.getRawY() - lastRawY;
                                corners[3][0] += change;
                                corners[3][1] += change;
                                corners[2][0] = corners[3][0];
                                corners[1][1] = corners[3][1];
                                // The top-left corner stays fixed, so the window grows or shrinks
                                // toward the bottom-right.
                                layoutParams.x = (int) corners[0][0];
                                layoutParams.y = (int) corners[0][1];
                                if (Math.abs(event.getRawX() - lastRawX)
                                        > Math.abs(event.getRawY() - lastRawY)) {
                                    layoutParams.width = (int) (corners[2][0] - corners[0][0]);
                                    layoutParams.height = layoutParams.width;
                                    windowManager.updateViewLayout(view, layoutParams);

                                    setFaceCamSize(layoutParams.width, "size");
                                } else {
                                    layoutParams.height = (int) (corners[1][1] - corners[0][1]);
                                    layoutParams.width = layoutParams.height;
                                    windowManager.updateViewLayout(view, layoutParams);

                                    setFaceCamSize(layoutParams.height, "size");
                                }
                                // The hide timer is cancelled during a resize so the controls stay
                                // visible mid-gesture; ACTION_UP restarts it.
                                if (hideTimer != null) {
                                    hideTimer.cancel();
                                }
                            }
                        } else {
                            // Applies the delta to the top-left corner and clamps it so the window
                            // keeps the margin from every edge, then derives the other three
                            // corners; e.g. screenWidth 1080, width 420 and margin 30 clamp x to
                            // [30, 630].
                            corners[0][0] += event.getRawX() - lastRawX;
                            corners[0][1] += event.getRawY() - lastRawY;
                            corners[0][0] = Math.max(margin, corners[0][0]);
                            corners[0][1] = Math.max(marginBottom, corners[0][1]);
                            corners[0][0] = Math.min(screenWidth - layoutParams.width - margin,
                                    corners[0][0]);
                            corners[0][1] = Math.min(screenHeight - layoutParams.height - marginBottom,
                                    corners[0][1]);
                            corners[1][0] = corners[0][0];
                            corners[1][1] = corners[0][1] + layoutParams.height;
                            corners[2][0] = corners[0][0] + layoutParams.width;
                            corners[2][1] = corners[0][1];
                            corners[3][0] = corners[2][0];
                            corners[3][1] = corners[1][1];
                            layoutParams.x = (int) corners[0][0];
                            layoutParams.y = (int) corners[0][1];
                            windowManager.updateViewLayout(view, layoutParams);
                        }
                        // The last point advances only after a handled move, so each delta covers
                        // just the most recent processed step.
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    }
                    break;

            }

            return true;
        }

        /**
         * Returns true when a resize step must be refused. If the bottom-right corner is at or
         * past the right or bottom margin line, any move right or down is refused. Otherwise the
         * width is checked before the height: at or below minHandleDistance shrinking is refused,
         * and at or above maxHandleDistance growing is refused.
         */
        private boolean canMoveTo(float touchX, float touchY, float lastRawX, float lastRawY) {
            if (corners[3][0] >= screenWidth - margin) {
                return touchX > lastRawX || touchY > lastRawY;
            } else if (corners[3][1] >= screenHeight - marginBottom) {
                return touchY > lastRawY || touchX > lastRawX;
            } else {
                if (Math.abs(corners[0][0] - corners[2][0]) <= minHandleDistance) {
                    return touchX < lastRawX;
                } else if (Math.abs(corners[0][0] - corners[2][0]) >= maxHandleDistance) {
                    return touchX > lastRawX;
                } else if (Math.abs(corners[0][1] - corners[1][1]) <= minHandleDistance) {
                    return touchY < lastRawY;
                } else if (Math.abs(corners[0][1] - corners[1][1]) >= maxHandleDistance) {
                    return touchY > lastRawY;
                }
            }
            return false;
        }

        /**
         * Hit-tests a square of half handleSize just inside the bottom-right corner, with strict
         * bounds; e.g. handleSize 132 px puts x in (corner − 66, corner). A hit also sets
         * touchedCorner to 3.
         */
        private boolean isInResizeHandle(float rawX, float rawY) {
            if (rawX > corners[3][0] - handleSize / 2 && rawX < corners[3][0]
                    && rawY > corners[3][1] - handleSize / 2 && rawY < corners[3][1]) {
                touchedCorner = 3;
                return true;
            }
            return false;
        }
    }

    private void showToast(String message, boolean longDuration) {
        return;
    }
}
