package com.dravelor.recorder.screen.recorder.main.donation.ui.view;

import android.view.View;

/**
 * A live goal's view: its goal and current value and how far it is (type 0 subscriptions,
 * 1 donations); it tells its listener when the goal is reached.
 */
public interface GoalView {

    interface GoalStateListener {
        void onStateChanged(boolean achieved);
    }

    View getView();

    void setType(int type);

    void setGoalValue(String goal);

    void setCurrentValue(String current);

    void setAchievementPercentage(int percent);

    void updateState(boolean achieved);

    void setStateListener(GoalStateListener listener);
}
