package com.dravelor.recorder.screen.recorder.main.account.youtube;

/**
 * What the YouTube sign-in screens hand back.
 */
public class YouTubeLoginContract {

    public interface YouTubeAuthListener {
        /** The sign-in gave this authorization code (or account id). */
        void onSuccess(String code);

        void onError(int errorCode, String message);
    }
}
