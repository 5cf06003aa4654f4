/*
 * Low-storage notice screen. Tapping the transparent backdrop or the OK button closes it, and each
 * destruction tells FloatingService to return to its normal state and show the screenshot view.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;

import unnamed.ScreenMetrics;

/**
 *
 * 空间不足跳转页
 */

public class SpaceWarningActivity extends AppActivity implements View.OnClickListener {

    /**
     * Non-activity contexts need FLAG_ACTIVITY_NEW_TASK and go through
     * ScreenMetrics.startActivity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SpaceWarningActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ScreenMetrics.startActivity(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    private View containerView;
    private View okView;

    @Override
    int getLayoutId() {
        return R.layout.activity_space_warning;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        setSystemBarColor(0x22000000);

        containerView = findViewById(R.id.container);
        okView = findViewById(R.id.ok_tv);

        // A ColorDrawable built without a color is fully transparent, so what lies behind shows
        // through while the container still takes taps.
        containerView.setBackgroundDrawable(new ColorDrawable());

        containerView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    @Override
    void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container:
            case R.id.ok_tv:
                finish();
                break;
        }
    }

    /**
     * Both actions are sent in this order on every destroy, including one caused by recreation,
     * not only after the user dismisses the notice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FloatingService.startWithAction(this, "ACTION_NORMAL");
        FloatingService.startWithAction(this, "ACTION_SHOW_SCREEN_SHOT_VIEW");
    }
}
