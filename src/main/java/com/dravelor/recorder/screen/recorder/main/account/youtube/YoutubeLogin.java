// Stand-in for the YouTube (Google account) sign-in, a sign-in service not rebuilt here: no account can sign in, every login fails.
package com.dravelor.recorder.screen.recorder.main.account.youtube;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.main.live.common.helper.callback.LoginCallback;

public class YoutubeLogin {
    /** The failure code: no Google sign-in on this device. */
    public static final int ERROR_NO_SIGN_IN = 1;

    private static YoutubeLogin instance;

    public static synchronized YoutubeLogin getInstance(Context context) {
        if (instance == null) {
            instance = new YoutubeLogin();
        }
        return instance;
    }

    public void login(LoginCallback callback) {
        callback.onLoginFailed(ERROR_NO_SIGN_IN);
    }
}
