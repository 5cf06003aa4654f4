package com.dravelor.recorder.screen.recorder.main.donation.widget;

/**
 * A donation view of a live broadcast; it keeps the orientation it lays itself out for.
 */
public class DonationBanner {
    private static int orientation;

    public static void onOrientationChanged(int newOrientation) {
        orientation = newOrientation;
    }
}
