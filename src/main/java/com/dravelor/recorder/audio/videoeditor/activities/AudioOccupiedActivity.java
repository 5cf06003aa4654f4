/*
 * Shows a fixed notice screen whose only control, the OK button, closes it; start opens it from
 * any context, and there is no data to load.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.R;

/**
 * Tells the user that another app holds the microphone, so a recording with sound can't start.
 */
public class AudioOccupiedActivity extends AppActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, AudioOccupiedActivity.class);
        // Starting an activity from a service or application context needs a new task; from an
        // activity the screen joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_audio_occupied;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        findViewById(R.id.audio_occupied_ok).setOnClickListener(this);
    }

    @Override
    void initData() {
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
