package com.dravelor.recorder.audio.videoeditor.base.storage.paths;

import android.os.Environment;

import java.io.File;

/**
 * Where the recorder keeps its media: one folder on external storage, with the recordings and
 * the screenshots in folders of their own. Each getter makes its folder and returns null while
 * external storage is not mounted or the folder cannot be made.
 */
public class StoragePaths {

    private static String dir(String child) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), child == null ? "ScreenRecorder"
                : "ScreenRecorder" + File.separator + child);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /** The folder that holds all saved media. */
    public static String getSaveDir() {
        return dir(null);
    }

    /** The screenshots folder. */
    public static String getImageDir() {
        return dir("Screenshots");
    }

    public static class Video {
        /** The recordings folder. */
        public static String getDirectory() {
            return dir("Recordings");
        }
    }

    public static class EditDirectory {
        /** Where edited and merged videos go: beside the recordings, so the videos tab lists them. */
        public static String getPath() {
            return Video.getDirectory();
        }
    }
}
