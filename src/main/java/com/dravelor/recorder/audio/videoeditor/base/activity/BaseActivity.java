package com.dravelor.recorder.audio.videoeditor.base.activity;

import android.support.v7.app.AppCompatActivity;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Base of the recorder's screens: each names its page, and the page is reported whenever it
 * comes to the front.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The name the page is reported under. */
    public abstract String getPageName();

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.reportPageShow(getPageName());
    }
}
