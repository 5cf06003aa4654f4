package com.dravelor.recorder.audio.videoeditor.base.device.storage;

import android.os.Environment;
import android.os.StatFs;

/**
 * Space on the external storage that media is saved to; 0 while it is not mounted.
 */
public class StorageUtils {

    /** The media folders, as StoragePaths gives them. */
    public static class StoragePaths extends com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths {
    }

    private static StatFs stat() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static long getTotalSpace() {
        StatFs stat = stat();
        return stat == null ? 0L : stat.getTotalBytes();
    }

    public static long getFreeSpace() {
        StatFs stat = stat();
        return stat == null ? 0L : stat.getAvailableBytes();
    }
}
