package com.dravelor.recorder.screen.recorder;

/**
 * The recorder's screens name the base screen here; it is the app's base screen.
 */
public abstract class BaseActivity extends com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity {
}
