package com.dravelor.recorder.screen.recorder.main.donation.ui.view;

import android.content.Context;

/**
 * A goal bar with its label beside the bar.
 */
public class HorizontalGoalView extends BarGoalView {
    public HorizontalGoalView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
