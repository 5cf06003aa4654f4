package com.dravelor.recorder.audio.videoeditor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import unnamed.AppPreferences;

/**
 * Shown by SplashActivity on the first start: explains the floating button. Its button stores
 * "DoNotShowFloatViewGuide", so later starts go straight to the main screen, and opens the main
 * screen with the launch flag it was given.
 */
public class FloatViewGuideActivity extends AppActivity implements View.OnClickListener {

    public static void start(Context context, int launchFlag) {
        context.startActivity(new Intent(context, FloatViewGuideActivity.class).putExtra(MainActivity.EXTRA_PAGE, launchFlag));
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_float_view_guide;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        findViewById(R.id.float_guide_ok).setOnClickListener(this);
    }

    @Override
    void initData() {
    }

    @Override
    public void onClick(View v) {
        AppPreferences.getPreferences(MyApplication.getAppContext()).edit().putBoolean("DoNotShowFloatViewGuide", true).apply();
        MainActivity.start(this, getIntent().getIntExtra(MainActivity.EXTRA_PAGE, 0));
        finish();
    }
}
