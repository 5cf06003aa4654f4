package com.dravelor.recorder.screen.recorder.main.scene.shortcut;

import android.app.Activity;
import android.os.Bundle;

import com.dravelor.recorder.screen.recorder.main.recorder.ScreenRecordService;
import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Shortcut entry point with no UI. It starts a recording, reports the shortcut use and finishes at
 * once.
 */
public class ScreenRecordProxyActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenRecordService.getInstance(this).start();
        EventReporter.reportShortcutRecord();
        finish();
    }
}
