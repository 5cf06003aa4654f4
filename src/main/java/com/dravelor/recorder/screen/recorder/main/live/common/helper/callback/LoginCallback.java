package com.dravelor.recorder.screen.recorder.main.live.common.helper.callback;

/**
 * Outcome of a live platform sign-in.
 */
public interface LoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int errorCode);
}
