package com.dravelor.recorder.audio.videoeditor.activities;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.widget.BrushFloatWindow;

/**
 * Base of the app's own screens (settings pages, guides, warnings, the tools panel).
 */
abstract class AppActivity extends BaseActivity {

    /**
     * Closes the brush overlay when it is open, so the screen opened over it gets the touches.
     */
    void setupBrush() {
        BrushFloatWindow overlay = MyApplication.getInstance().getOverlay();
        if (overlay != null) {
            overlay.close();
        }
    }
}
