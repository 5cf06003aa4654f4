package com.dravelor.recorder.screen.recorder.main.live.common;

import android.content.Context;

/**
 * After a sign-out the live being prepared is left.
 */
public class LiveLogoutHelper {
    public static void onLogout(Context context) {
        LiveManager.exitLive(context);
    }
}
