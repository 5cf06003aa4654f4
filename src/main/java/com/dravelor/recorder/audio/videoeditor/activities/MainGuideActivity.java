/*
 * Shows a full-screen guide that closes on a tap on the container or the OK button. It marks the
 * guide as shown in preferences when the views are built. When destroyed, it asks FloatingService
 * to sync its record state.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;

import unnamed.PreferenceUtils;

public class MainGuideActivity extends AppActivity implements View.OnClickListener {
    private View container;
    private View okView;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_main_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);//将布局扩充到StatusBar底下
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time the window regains focus, because Android clears the hide-navigation
        // and fullscreen flags on some user interactions. IMMERSIVE_STICKY lets the bars reappear
        // briefly on a swipe and then hide again.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // Translucent status and navigation bars let the guide draw behind them.
            getWindow().addFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    void initData() {

    }

    @Override
    void initViews(Bundle savedInstanceState) {
        // The flag is cleared as soon as the views are set up, so the guide counts as seen even if
        // it is closed without tapping OK.
        PreferenceUtils.getPrefs(this).edit().putBoolean("FirstShowMainGuide", false).apply();

        container = findViewById(R.id.container);
        okView = findViewById(R.id.guide_ok_tv);
        container.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container:
            case R.id.guide_ok_tv:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FloatingService.syncRecordState();
    }
}
