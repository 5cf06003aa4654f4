/*
 * Guide screen about shake-to-stop recording, opened with the path of a finished recording. The
 * path comes from the launching intent or, after recreation, from saved state, and
 * onSaveInstanceState writes it back under the same key. Confirm just closes the screen, while
 * turn-off stops shake detection, stores that setting and closes it. Once the activity is
 * finishing, onPause marks the guide as shown and onDestroy opens the result screen for the
 * recording if its file still exists.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import unnamed.AppPreferences;
import unnamed.SavePathHelper;
import unnamed.ScreenMetrics;
import unnamed.ToastUtils;

/**
 * 摇一摇停止录制 引导页
 */

public class ShakeStopRecordActivity extends AppActivity implements View.OnClickListener {
    private static final String KEY_FILE_PATH = "FilePath";

    /**
     * Callers without an activity context get FLAG_ACTIVITY_NEW_TASK, which the platform requires
     * for starting an activity from outside an activity, and go through
     * ScreenMetrics.startActivity instead of a direct call.
     */
    public static void start(Context context, String path) {
        Intent intent = new Intent(context, ShakeStopRecordActivity.class);
        intent.putExtra(KEY_FILE_PATH, path);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ScreenMetrics.startActivity(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    private View containerView;
    private ImageView shakePhoneImage;
    private ImageView shakeButtonImage;
    private TextView shakeTextView;
    private TextView descTextView;
    private TextView desc2TextView;
    private View confirmView;
    private View turnOffView;
    private String filePath;
    private boolean saved;

    @Override
    int getLayoutId() {
        return R.layout.activity_shake_stop_record;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        // Saved state takes priority over the intent so a recreated screen keeps its path; a
        // missing saved key yields an empty string rather than null.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString(KEY_FILE_PATH, "");
        } else {
            filePath = getIntent().getStringExtra(KEY_FILE_PATH);
        }
        containerView = findViewById(R.id.container);
        shakePhoneImage = findViewById(R.id.shake_phone_iv);
        shakeButtonImage = findViewById(R.id.shake_button_iv);
        shakeTextView = findViewById(R.id.shake_tv);
        descTextView = findViewById(R.id.desc);
        desc2TextView = findViewById(R.id.desc2);
        confirmView = findViewById(R.id.confirm_tv);
        turnOffView = findViewById(R.id.turn_off_tv);

        confirmView.setOnClickListener(this);
        turnOffView.setOnClickListener(this);
    }

    @Override
    void initData() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FILE_PATH, filePath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_tv:
                finish();
                break;
            case R.id.turn_off_tv:
                disableShakeToStop();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only a real exit sets the flag; a pause from rotation or another app coming on top
        // leaves the guide eligible to show again.
        if (isFinishing()) {
            AppPreferences.getPreferences(this)
                    .edit()
                    .putBoolean("HaveShowShakeToStopRecordActivity", true)
                    .apply();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The file check keeps a deleted or never-written recording from opening the result
        // screen; 1 is passed through unchanged.
        if (!saved && isFinishing() && SavePathHelper.fileExists(filePath)) {
            RecordResultActivity.start(this, filePath, 1);
        }
    }

    /**
     * Shake detection is stopped in the running app first, then the preference is cleared so it
     * stays off on later launches.
     */
    private void disableShakeToStop() {
        MyApplication.getInstance().toggleShakeDetection(false, null);
        AppPreferences.getPreferences(this).edit().putBoolean("ShakeToStopRecord", false).apply();
        ToastUtils.show(R.string.set_ringtone_success);
        finish();
    }
}
