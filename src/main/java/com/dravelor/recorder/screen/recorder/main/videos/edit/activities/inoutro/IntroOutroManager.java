package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro;

import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;

import java.io.File;

/**
 * The intro and outro clips made from templates: removing an edit's intro/outro deletes their
 * files. The cached info holds a selection while the screen is away (in the picker).
 */
public class IntroOutroManager {
    private static final IntroOutroManager INSTANCE = new IntroOutroManager();
    private EditData.IntroOutroInfo cachedInfo;

    public static IntroOutroManager getInstance() {
        return INSTANCE;
    }

    public void remove(EditData.IntroOutroInfo info) {
        if (info == null) {
            return;
        }
        delete(info.introInfo);
        delete(info.outroInfo);
    }

    private static void delete(EditData.EditOverlayConfig config) {
        if (config != null && config.path != null) {
            new File(config.path).delete();
        }
    }

    public EditData.IntroOutroInfo getCachedInfo() {
        return cachedInfo;
    }

    public void setCachedInfo(EditData.IntroOutroInfo info) {
        cachedInfo = info;
    }
}
