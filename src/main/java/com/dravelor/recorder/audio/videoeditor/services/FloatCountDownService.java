/*
 * Shows a floating countdown over other apps and, when it reaches zero, starts the
 * screen-recording service picked by the recording mode. start() sends the result code and data to
 * this service; onStartCommand keeps that intent, and showCountDown either adds the overlay and
 * schedules one-second ticks on a main-looper handler or starts recording at once when overlays
 * are not allowed. The recording flag, seeded from settings and kept current by EventBus events,
 * prevents a second start while recording. The service stops itself after handing off, and
 * onDestroy removes the overlay and pending ticks.
 */
package com.dravelor.recorder.audio.videoeditor.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.recorder.basicmode.BasicScreenRecordService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.Analytics;
import unnamed.OverlayPermissionHelper;
import unnamed.PreferenceUtils;
import unnamed.RecordingState;

public class FloatCountDownService extends Service {
    private WindowManager windowManager;
    FrameLayout floatView;
    private WindowManager.LayoutParams layoutParams;
    private boolean viewAdded;
    private Animation countDownAnimation;
    private TextView countText;
    private boolean recording;
    private Intent resultIntent;
    private int remainingSeconds;
    private Handler tickHandler;
    private static boolean countDownActive;

    public static void start(final Context context, final int result, final Intent data) {
        // Picks the recorder for startRecording: the BasicScreenRecorderMode preference,
        // defaulting to the audio-only flag, becomes the touch-indicator flag that selects
        // BasicScreenRecordService.
        MyApplication.getInstance().setTouchIndicator(PreferenceUtils.getPreferences(context).getBoolean("BasicScreenRecorderMode", MyApplication.getInstance().isAudioOnly()));
        countDownActive = true;
        final Intent intent = new Intent(context, FloatCountDownService.class);
        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
        intent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", result);
        intent.putExtras(data);
        // Starting the service can throw; the failure is logged and reported, and no countdown
        // appears.
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.reportException(e);
        }
    }

    private void startRecording(Intent intent) {
        if (!PreferenceUtils.getPreferences(this).getBoolean("HideRecordFloatView", false)) {
            FloatingService.startWithAction(this, "ACTION_NORMAL");
        }
        Intent intent2;
        if (MyApplication.getInstance().isTouchIndicator()) {
            intent2 = new Intent(this, BasicScreenRecordService.class);
        } else {
            intent2 = new Intent(this, ScreenRecorderService.class);
        }
        intent2.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
        intent2.putExtras(intent);
        // The result code is forced to -1, the value of Activity.RESULT_OK, whatever start
        // received.
        intent2.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", -1);
        startService(intent2);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordingState(RecordingState recordingState) {
        boolean recordingNow = false;
        // A null event counts as not recording.
        if (recordingState != null && recordingState.isRecording()) {
            recordingNow = true;
        }
        this.recording = recordingNow;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService("window");
        windowManager.getDefaultDisplay().getWidth();
        windowManager.getDefaultDisplay().getHeight();
        layoutParams = new WindowManager.LayoutParams();
        // API 26 and later require TYPE_APPLICATION_OVERLAY for overlays; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = 1;
        // Gravity 17 centres the view, and flags 56 combine FLAG_NOT_FOCUSABLE, FLAG_NOT_TOUCHABLE
        // and FLAG_NOT_TOUCH_MODAL, so the overlay never takes focus or touches.
        layoutParams.gravity = 17;
        layoutParams.flags = 56;
        layoutParams.width = -2;
        layoutParams.height = -2;
        layoutParams.x = 0;
        layoutParams.y = 0;
        countDownAnimation = AnimationUtils.loadAnimation(this, R.anim.count_down);
        countDownAnimation.setFillAfter(true);
        loadCountDownSeconds();
        // Ticks run on the main looper, the same thread as the service callbacks and the MAIN-mode
        // subscriber.
        tickHandler = new Handler(getMainLooper(), tickCallback);
        recording = MyApplication.getInstance().getSettings().isRecording();
        EventBus.getDefault().register(this);
    }

    private void loadCountDownSeconds() {
        int i = 0;
        // CountdownBeforeStart 1, the default, gives 3 seconds, 2 gives 5, 3 gives 10, anything
        // else 0. With 3 the overlay shows 3, 2, 1 a second apart and recording starts on the
        // third tick; with 0 it shows 0 and starts on the first tick.
        int count = PreferenceUtils.getPreferences(MyApplication.getAppContext()).getInt("CountdownBeforeStart", 1);
        if (count == 1) {
            i = 3;
        } else if (count == 2) {
            i = 5;
        } else if (count == 3) {
            i = 10;
        }
        this.remainingSeconds = i;
    }

    private Handler.Callback tickCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                remainingSeconds--;
                if (remainingSeconds <= 0) {
                    // Drops any queued tick before handing off, so the countdown does not
                    // continue.
                    tickHandler.removeCallbacksAndMessages(null);
                    boolean removeFailed = false;
                    try {
                        if (viewAdded) windowManager.removeViewImmediate(floatView);
                    } catch (Exception e) {
                        e.printStackTrace();
                        removeFailed = true;
                    } finally {
                        viewAdded = false;
                        loadCountDownSeconds();
                        startRecording(resultIntent);
                        stopSelf();
                    }
                    // A failed removal falls through to one more tick.
                    if (!removeFailed) {
                        return false;
                    }
                }
                if (countText != null) {
                    countText.setText(remainingSeconds + "");
                    animateCountText();
                }
                tickHandler.sendEmptyMessageDelayed(0, 1000);
            }
            return false;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept for startRecording, which copies its extras into the recorder intent.
        this.resultIntent = intent;
        countDownActive = false;
        showCountDown();
        // killSelf still goes through showCountDown first, so it may add the overlay or start
        // recording before stopping.
        if (intent != null && intent.hasExtra("killSelf")) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removing the view and queued ticks keeps a pending tick from starting recording after
        // destruction; the handler is nulled last.
        stopCountAnimation();
        try {
            if (viewAdded) windowManager.removeViewImmediate(floatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewAdded = false;
        tickHandler.removeCallbacksAndMessages(null);
        tickHandler = null;
    }

    private void showCountDown() {
        // Shown at most once per instance. While recording, no tick is scheduled and recording is
        // not started again; without overlay permission, recording starts at once. Either way the
        // service then stops.
        if (OverlayPermissionHelper.getInstance().canDrawOverlays(this) && (!viewAdded && !recording)) {
            MyApplication.getInstance().setRunning(true);
            floatView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.layout_float_menu_countdown, null);
            countText = (TextView) floatView.findViewById(R.id.count_down_tv);
            countText.setText(remainingSeconds + "");
            windowManager.addView(floatView, layoutParams);
            viewAdded = true;
            animateCountText();
            tickHandler.sendEmptyMessageDelayed(0, 1000);
        } else if (!viewAdded) {
            if (!recording) {
                startRecording(resultIntent);
            }
            stopSelf();
        }
    }

    /**
     * Restarts the count_down animation for each new number; setFillAfter keeps its end state.
     */
    private void animateCountText() {
        if (countText != null) countText.startAnimation(countDownAnimation);
    }

    private void stopCountAnimation() {
        if (countText != null) countText.clearAnimation();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
