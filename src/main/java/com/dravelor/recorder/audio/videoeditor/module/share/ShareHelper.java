package com.dravelor.recorder.audio.videoeditor.module.share;

/**
 * Sharing of recorded media; callers hear which target the user chose.
 */
public class ShareHelper {

    public interface ShareCallback {
        void onCancel();

        void onTargetSelected(String type, String appPackageName, String pkgClassName);
    }
}
