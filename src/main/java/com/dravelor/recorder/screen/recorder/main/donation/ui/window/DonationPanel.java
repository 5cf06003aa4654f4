package com.dravelor.recorder.screen.recorder.main.donation.ui.window;

import android.content.res.Configuration;

/**
 * A floating donation window of a live broadcast; it is put up only while one runs, and lays
 * itself out for the new orientation on a configuration change.
 */
public class DonationPanel {
    private static int orientation = Configuration.ORIENTATION_UNDEFINED;

    public static void onConfigurationChanged(Configuration newConfig) {
        orientation = newConfig.orientation;
    }
}
