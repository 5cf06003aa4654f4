package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro;

import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;

import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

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

    /**
     * The template pictures in a folder under the app's save folder (e.g. "/IntroOutro/Intro/Vertical"):
     * template id (file name without extension) to path; null when the folder is missing.
     */
    public Map<String, String> getPathMap(String dir) {
        String saveDir = StoragePaths.getSaveDir();
        File[] files = saveDir == null ? null : new File(saveDir + dir).listFiles();
        if (files == null) {
            return null;
        }
        Map<String, String> paths = new TreeMap<>();
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            paths.put(dot > 0 ? name.substring(0, dot) : name, file.getAbsolutePath());
        }
        return paths;
    }

    public EditData.IntroOutroInfo getCachedInfo() {
        return cachedInfo;
    }

    public void setCachedInfo(EditData.IntroOutroInfo info) {
        cachedInfo = info;
    }
}
