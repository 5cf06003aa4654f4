package com.dravelor.recorder.audio.videoeditor.module.share.callback;

/**
 * Hears how a share ended: the app it went to (its name, package and activity), or a cancel.
 */
public interface ShareCallback {
    void onShare(String channel, String packageName, String activityName);

    void onCancel();
}
