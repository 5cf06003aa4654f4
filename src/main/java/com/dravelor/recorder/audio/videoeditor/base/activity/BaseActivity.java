package com.dravelor.recorder.audio.videoeditor.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the recorder's screens: each names its page, and the page is reported whenever it
 * comes to the front. A screen with a key can be closed from outside by that key.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final Map<String, Activity> keyedActivities = new HashMap<>();

    /** The name the page is reported under; by default its tag. */
    public String getPageName() {
        return getPageTag();
    }

    /** Short tag of the page; a page that gives none is known by its class. */
    protected String getPageTag() {
        return getClass().getSimpleName();
    }

    /** The group of pages the page belongs to, if any. */
    protected String getCategory() {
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

    /** The key finishByKey finds this screen by; null for none. */
    protected String getActivityKey() {
        return null;
    }

    /** The toolbar becomes the screen's action bar (for screens without one). */
    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public static void finishByKey(String key) {
        Activity activity = keyedActivities.remove(key);
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivityKey() != null) {
            keyedActivities.put(getActivityKey(), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.reportPageShow(getPageName());
    }

    @Override
    protected void onDestroy() {
        if (getActivityKey() != null && keyedActivities.get(getActivityKey()) == this) {
            keyedActivities.remove(getActivityKey());
        }
        super.onDestroy();
    }
}
