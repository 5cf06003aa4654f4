package com.dravelor.recorder.audio.videoeditor.module.share;

/**
 * Sharing to other apps.
 */
public class ShareManager {

    /** Told how a share ended. */
    public interface ShareCallback {
        void onShared(String shareType, String account, String name);

        void onCancel();
    }
}
