package com.dravelor.recorder.audio.videoeditor.base.storage.path;

/**
 * Files the recorder keeps beside its media.
 */
public class StorageManager {

    public static class StoragePaths extends com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths {
        /** The live cover image, or null while storage is not there. */
        public static String getCoverPath() {
            String dir = getSaveDir();
            return dir == null ? null : dir + "/.live_cover";
        }
    }
}
