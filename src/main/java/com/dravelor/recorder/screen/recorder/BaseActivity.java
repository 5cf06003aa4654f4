package com.dravelor.recorder.screen.recorder;

/**
 * Base of the recorder's live and account screens: the app's base screen, with the live platform
 * the page belongs to.
 */
public abstract class BaseActivity extends com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity {

    /** The live platform the page belongs to, if any. */
    protected String getPlatform() {
        return null;
    }

    protected String getPlatformName() {
        return getPlatform();
    }
}
