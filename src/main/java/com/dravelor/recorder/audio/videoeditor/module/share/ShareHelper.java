package com.dravelor.recorder.audio.videoeditor.module.share;

/**
 * What a share tells its caller.
 */
public class ShareHelper {

    public interface ShareCallback {
        void onShareComplete();

        void onShareFailed(String title, String summary, String content);
    }
}
