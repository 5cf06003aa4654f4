/*
 * Launch screen that decides where to go next and leaves at once. initViews reads whether the
 * floating-view guide is still due and queues navigation on a main-thread handler, which opens
 * either FloatViewGuideActivity or MainActivity with the launch flag and finishes. The
 * SplashAdListener callbacks can delay, cancel or trigger that same navigation, and the exit
 * callbacks detach the ad listener and drop pending messages.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.ad.AdConfig;
import com.dravelor.recorder.audio.videoeditor.ad.SplashAd;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import unnamed.Analytics;
import unnamed.AppPreferences;
import unnamed.ConfigStore;

public class SplashActivity extends BaseActivity implements SplashAd.SplashAdListener {

    private long startTime;
    private int launchFlag;
    private boolean guideShown;
    private SplashAd splashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate and later handed unchanged to whichever screen navigate()
        // opens.
        launchFlag = getIntent().getIntExtra("z3IPa0OC", 0);
        super.onCreate(savedInstanceState);
    }

    /**
     * Lollipop and newer get a transparent status bar color, KitKat falls back to the
     * translucent-status flag, and older versions are left unchanged.
     */
    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        // The guide stays due until the DoNotShowFloatViewGuide preference is true.
        guideShown = !AppPreferences.getPreferences(MyApplication.getAppContext()).getBoolean("DoNotShowFloatViewGuide", false);

        // Even with zero delay the message is queued, so navigation runs after creation returns
        // and removeMessages(0) can still cancel it.
        navigationHandler.sendEmptyMessageDelayed(0, 0);
    }

    @Override
    void initData() {

    }

    private Handler navigationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            navigate();
        }
    };


    private void navigate() {
        if (guideShown) {
            openFloatViewGuide();
        } else {
            openMainActivity();
        }
    }

    private void openFloatViewGuide() {
        //去掉Activity切换的默认动画
        overridePendingTransition(0, 0);
        FloatViewGuideActivity.start(this, launchFlag);
        finish();
    }

    private void openMainActivity() {
        overridePendingTransition(0, 0);
        MainActivity.start(this, launchFlag);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A finishing pause detaches the ad and cancels queued navigation so no late callback
        // opens a second screen; onDestroy repeats this for exits not caught here.
        if (isFinishing()) {
            if (splashAd != null) {
                splashAd.setListener(null);
                splashAd = null;
            }
            navigationHandler.removeMessages(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashAd != null) {
            splashAd.setListener(null);
            splashAd = null;
        }
        navigationHandler.removeMessages(0);
    }


    @Override
    public void onAdLoaded() {
        if (isFinishing()) return;
        if (splashAd != null) {
            splashAd.show();
            Analytics.trackEvent("SplashAd", "Show");
        }
    }

    @Override
    public void onAdFailed(final int errorCode) {
        navigationHandler.removeMessages(0);
        // Keeps the splash up for about one second from startTime: with 300 ms elapsed the delay
        // is 700 and navigation is queued; with 980 ms elapsed it is 20, not above 50, so
        // navigation happens now.
        long msg_delay = 1000L - (System.currentTimeMillis() - startTime);
        if (msg_delay > 50) {
            navigationHandler.sendEmptyMessageDelayed(0, msg_delay);
        } else {
            navigate();
        }
    }

    @Override
    public void onAdOpened() {
        // An opened ad cancels the timed navigation; onAdClosed then moves on.
        navigationHandler.removeMessages(0);
    }

    @Override
    public void onAdClosed() {
        navigate();
    }

    /**
     * Returns false when kmgJSgyY is set. The first call with qaU9l5Yt at its default true flips
     * it to false and also returns false; later calls return true only when more than
     * getSplashAdSpace() ms have passed since the time stored in QUQA7jhq.
     */
    private boolean shouldShowSplashAd() {
        if (ConfigStore.getBoolean("kmgJSgyY", false)) return false;
        if (!ConfigStore.getBoolean("qaU9l5Yt", true)) {
            long lastAdTime = ConfigStore.getLong("QUQA7jhq", 0L);
            return System.currentTimeMillis() - lastAdTime > AdConfig.getInstance().getSplashAdSpace();
        } else {
            ConfigStore.putBoolean("qaU9l5Yt", false);
        }
        return false;
    }

}
