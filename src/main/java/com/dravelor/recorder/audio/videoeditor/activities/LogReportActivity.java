/*
 * Lets the user start and stop LogService, and mails the log file when logging stops. The start
 * and stop buttons mirror LogService.isRunning() through updateButtons. It runs on create, on
 * every resume and 500 ms after each click, because the click handlers don't set the state
 * themselves.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.log.LogService;

import java.io.File;

import unnamed.ActivityUtils;
import unnamed.LocaleUtils;

public class LogReportActivity extends AppActivity implements View.OnClickListener {
    // 0: not shown yet, 1: idle, 2: recording
    private int recordState;
    private View backView;
    private View startView;
    private View stopView;
    private TextView stopText;

    /**
     * From a non-Activity context the intent gets FLAG_ACTIVITY_NEW_TASK and goes through
     * ActivityUtils.startActivityNewTask; from an Activity it is started directly.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LogReportActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtils.startActivityNewTask(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_log_report;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        backView = findViewById(R.id.back_iv);
        startView = findViewById(R.id.start_tv);
        stopView = findViewById(R.id.stop_rl);
        stopText = (TextView) findViewById(R.id.stop_tv);
        backView.setOnClickListener(this);
        startView.setOnClickListener(this);
        stopView.setOnClickListener(this);
        updateButtons();
    }

    @Override
    void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up service state changes made while this screen was away.
        updateButtons();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                onBackClick();
                break;

            case R.id.start_tv:
                startLogging();
                break;

            case R.id.stop_rl:
                stopAndSendLog();
                break;

            default:
                break;
        }
    }

    /**
     * Matches the buttons to LogService.isRunning(). recordState makes repeated calls do nothing
     * while the state is unchanged. It starts at 0, so the first call applies the idle look too:
     * the layout can't start the stop button (a FrameLayout) disabled.
     */
    private void updateButtons() {
        if (isFinishing()) {
            return;
        }

        if (LogService.isRunning()) {
            if (recordState == 2) {
                return;
            }
            recordState = 2;
            startView.setClickable(false);
            startView.setEnabled(false);
            startView.setBackgroundResource(R.drawable.bg_c9c9c9_btn23);
            stopView.setClickable(true);
            stopView.setEnabled(true);
            stopText.setTextColor(getResources().getColor(R.color.color_F27128));
            stopText.setBackgroundResource(R.drawable.bg_common_btn_light2);
            stopView.setBackgroundResource(R.drawable.bg_f27128_btn27);
        } else {
            if (recordState == 1) {
                return;
            }
            recordState = 1;
            startView.setClickable(true);
            startView.setEnabled(true);
            startView.setBackgroundResource(R.drawable.bg_19d983_btn23);
            stopView.setClickable(false);
            stopView.setEnabled(false);
            stopText.setTextColor(getResources().getColor(R.color.color_c9c9c9));
            stopText.setBackground(null);
            stopView.setBackgroundResource(R.drawable.bg_c9c9c9_btn27);
        }
    }

    private void stopAndSendLog() {
        // The log is mailed only when LogService reports a non-empty path, and that path is read
        // before the service is stopped.
        if (!TextUtils.isEmpty(LogService.getLogFilePath())) {
            LocaleUtils.sendEmail(this, "", null,
                    getResources().getString(R.string.feedback_subject_screen_record, getResources().getString(R.string.app_name)),
                    new File(LogService.getLogFilePath()));
        }
        LogService.stop(this);
        // startView is null only before initViews, and then no refresh is scheduled.
        if (startView == null) {
            return;
        }
        // The buttons refresh 500 ms later rather than at once, so they show the state the service
        // reports after the stop request.
        startView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateButtons();
            }
        }, 500);
    }

    private void startLogging() {
        LogService.start(this, "");
        if (startView == null) {
            return;
        }
        // Uses the same delayed refresh as stopAndSendLog.
        startView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateButtons();
            }
        }, 500);
    }

    private void onBackClick() {
        finish();
    }
}
