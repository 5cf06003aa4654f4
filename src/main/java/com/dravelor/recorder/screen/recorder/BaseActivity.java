package com.dravelor.recorder.screen.recorder;

/**
 * Base of the recorder's live and account screens: a page name for reports and an optional tag.
 */
public abstract class BaseActivity extends com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity {

    protected String getPageTag() {
        return null;
    }

    /** The live platform the page belongs to, if any. */
    protected String getPlatformName() {
        return null;
    }

}
