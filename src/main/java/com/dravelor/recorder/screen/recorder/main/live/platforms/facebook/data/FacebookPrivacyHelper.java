package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data;

import android.content.Context;

/**
 * Names of the privacy choices of a live on the user's own timeline.
 */
public class FacebookPrivacyHelper {
    public static final String[] PRIVACIES = {"EVERYONE", "ALL_FRIENDS", "SELF"};
    private static final String[] NAMES = {"Public", "Friends", "Only me"};

    public static String getPrivacyName(Context context, String privacy) {
        for (int i = 0; i < PRIVACIES.length; i++) {
            if (PRIVACIES[i].equals(privacy)) {
                return NAMES[i];
            }
        }
        return NAMES[0];
    }
}
