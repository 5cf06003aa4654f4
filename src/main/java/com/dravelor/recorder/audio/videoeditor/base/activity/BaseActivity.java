package com.dravelor.recorder.audio.videoeditor.base.activity;

import android.support.v7.app.AppCompatActivity;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Base of the recorder's screens: each names its page, and the page is reported whenever it
 * comes to the front.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The name the page is reported under; by default its tag. */
    public String getPageName() {
        return getPageTag();
    }

    /** Short tag of the page; a page that gives none is known by its class. */
    public String getPageTag() {
        return getClass().getSimpleName();
    }

    /** The group of pages the page belongs to, if any. */
    protected String getCategory() {
        return null;
    }

    /** The live platform the page belongs to, if any. */
    protected String getPlatform() {
        return null;
    }

    /** The name the page was opened under (an activity-alias), if any. */
    public String getActivityAlias() {
        return null;
    }

    /** The page's title as reported. */
    public String getPageTitle() {
        return getPageName();
    }

    /** Where the page was opened from, if known. */
    protected String getPageSource() {
        return null;
    }

    protected String getPlatformName() {
        return getPlatform();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.reportPageShow(getPageName());
    }
}
