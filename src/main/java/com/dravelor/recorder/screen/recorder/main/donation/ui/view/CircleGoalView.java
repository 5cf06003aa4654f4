package com.dravelor.recorder.screen.recorder.main.donation.ui.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A goal as a ring of the given size and thickness, its label beside it.
 */
public class CircleGoalView extends BarGoalView {
    public CircleGoalView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setDimensions(int size, int thickness) {
        progress.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        progress.setPadding(thickness, thickness, thickness, thickness);
    }
}
