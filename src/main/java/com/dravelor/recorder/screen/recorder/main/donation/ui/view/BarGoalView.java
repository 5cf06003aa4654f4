/*
 * Bar view of a live goal. The caller sets goal and current values as text, and the percent
 * reached separately. Crossing 100 percent in either direction is reported once to the state
 * listener and recolours the label.
 */
package com.dravelor.recorder.screen.recorder.main.donation.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A goal drawn as a bar: the label ("current / goal") above the progress; the bar turns green once
 * the goal is reached. The other styles lay the same parts out their own way.
 */
public class BarGoalView extends LinearLayout implements GoalView {
    /**
     * Protected so that subclasses such as CircleGoalView can resize or rearrange them.
     */
    protected final TextView label;
    protected final ProgressBar progress;
    private int type;
    private String goal = "";
    private String current = "";
    private boolean achieved;
    private GoalStateListener listener;

    public BarGoalView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(100);
        addView(label);
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public void setGoalValue(String goal) {
        this.goal = goal;
        // Both setters rebuild the whole label: current "30" and goal "100" give "30 / 100". Until
        // a side is set, it shows as an empty string.
        label.setText(current + " / " + goal);
    }

    @Override
    public void setCurrentValue(String current) {
        this.current = current;
        label.setText(current + " / " + goal);
    }

    @Override
    public void setAchievementPercentage(int percent) {
        // The bar is capped at 100. At 150 percent the bar is full and the goal counts as reached;
        // the listener is told true only if the goal was not already reached.
        progress.setProgress(Math.min(percent, 100));
        boolean reached = percent >= 100;
        if (reached != achieved && listener != null) {
            listener.onStateChanged(reached);
        }
        updateState(reached);
    }

    @Override
    public void updateState(boolean achieved) {
        // Calling this directly changes the colour without telling the listener.
        this.achieved = achieved;
        label.setTextColor(achieved ? Color.GREEN : Color.WHITE);
    }

    public boolean isAchieved() {
        return achieved;
    }

    @Override
    public void setStateListener(GoalStateListener listener) {
        this.listener = listener;
    }
}
