package com.dravelor.recorder.audio.videoeditor.base.config.storage;

import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;

/**
 * Storage settings; the media folders are the ones StoragePaths gives.
 */
public class StorageConfig {

    public static class MediaPaths extends StoragePaths {
    }
}
