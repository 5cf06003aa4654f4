package com.dravelor.recorder.screen.recorder.main.donation.ui.view;

import android.content.Context;

/**
 * A goal bar with rounded ends.
 */
public class RoundGoalView extends BarGoalView {
    public RoundGoalView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
