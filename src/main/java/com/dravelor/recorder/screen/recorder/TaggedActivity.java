package com.dravelor.recorder.screen.recorder;

import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;

/**
 * A screen that is closed from outside by its tag.
 */
public abstract class TaggedActivity extends BaseActivity {
    protected abstract String getActivityTag();

    @Override
    protected String getActivityKey() {
        return getActivityTag();
    }

    public static void finishPage(String tag) {
        finishByKey(tag);
    }
}
