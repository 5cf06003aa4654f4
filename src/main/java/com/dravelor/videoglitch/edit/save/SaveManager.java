package com.dravelor.videoglitch.edit.save;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners that follow the editor's video saves (the video list reloads when a file
 * save finishes).
 */
public class SaveManager {
    public interface SaveListener {
        void onSaveStarted(SaveTask task);

        void onSaveFinished(SaveTask task);

        /** fileSave: the output file was written; position: the task's place in the queue. */
        void onSaveStateChanged(SaveTask task, boolean fileSave, int position);

        void onSaveFailed(SaveTask task);
    }

    /** One save: the file it writes. */
    public static class SaveTask {
        public final String outputPath;

        public SaveTask(String outputPath) {
            this.outputPath = outputPath;
        }
    }

    private static final SaveManager INSTANCE = new SaveManager();
    private final List<SaveListener> listeners = new ArrayList<>();

    public static SaveManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(SaveListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(SaveListener listener) {
        listeners.remove(listener);
    }
}
