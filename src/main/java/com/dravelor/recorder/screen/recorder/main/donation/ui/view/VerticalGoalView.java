/*
 * A goal bar whose constructor sets its orientation to VERTICAL once the parent constructor has
 * run.
 */
package com.dravelor.recorder.screen.recorder.main.donation.ui.view;

import android.content.Context;

/**
 * A goal bar standing upright.
 */
public class VerticalGoalView extends BarGoalView {
    public VerticalGoalView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
