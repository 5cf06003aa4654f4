/*
 * Shows a narrow guide window before quick recording, 297dp wide, that closes on a tap on either
 * the container or the OK text. The action type passed to start is kept and forwarded when the
 * activity is destroyed: onDestroy stores that the guide was shown and launches
 * StartRecordActivity with it. For type 2 the application's overlay is also shown while the guide
 * is open.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import unnamed.ActivityUtils;
import unnamed.Analytics;
import unnamed.PreferenceUtils;

public class QuickRecordGuideActivity extends AppActivity implements View.OnClickListener {

    private FrameLayout container;
    private TextView     okText;

    /**
     * Read from the intent with a default of 1; type 2 also shows the overlay.
     */
    private int actionType;

    public static void start(Context context, int actionType) {
        Intent intent = new Intent(context, QuickRecordGuideActivity.class);
        intent.putExtra("StartRecordActivityActionType", actionType);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtils.startActivitySafely(context, intent);
        } else context.startActivity(intent);
    }

    @Override
    void initData() {
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_quick_record_guide;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        ActivityUtils.applyWindowFlags(this);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Fixes the window width at 297dp converted to pixels.
        params.width = ActivityUtils.dpToPx(this, 297.0F);
        getWindow().setAttributes(params);

        actionType = getIntent().getIntExtra("StartRecordActivityActionType", 1);

        container = (FrameLayout) findViewById(R.id.container);
        okText = (TextView) findViewById(R.id.ok_tv);
        container.setOnClickListener(this);
        okText.setOnClickListener(this);

        // The overlay is only shown for type 2 and only when the application holds one.
        if (actionType == 2 && MyApplication.getInstance().getOverlay() != null) {
            MyApplication.getInstance().getOverlay().show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Both ids fall through to the same branch.
            case R.id.container:
            case R.id.ok_tv:
                Analytics.logClick("QuickRecordGuidePage", "Ok");
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        Context context = MyApplication.getAppContext();
        PreferenceUtils.getPreferences(context).edit().putBoolean("HaveShowQuickRecordGuide", true).apply();
        StartRecordActivity.launch(this, actionType);
        super.onDestroy();
    }
}
