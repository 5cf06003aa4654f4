package com.dravelor.recorder.audio.videoeditor.module.share;

/**
 * Sharing to other apps: what a share tells its caller; each screen takes the outcomes it needs.
 */
public class ShareManager {

    public interface ShareCallback {
        default void onShareComplete() {
        }

        default void onShareFailed(String title, String summary, String content) {
        }

        default void onShared(String shareTarget, String btnName, String topicName) {
        }

        default void onShareCancelled() {
        }

        default void onCancel() {
        }
    }
}
