package com.dravelor.recorder.screen.recorder.main.live.common.core.login;

/**
 * The end of a sign-in: success, or failure with its code.
 */
public interface LoginCallback {
    void onSuccess();

    void onFailure(int code);
}
