/*
 * Builds a pair of goal displays in one of five layouts and keeps them in step. setStyle picks the
 * GoalView subclass, size source and orientation from the style code, adds two views, and then
 * calls bindStateListeners so that a state change reported by either view is pushed to both and
 * passed to one outside listener. updateGoal and clearGoal then fill or hide a single view chosen
 * by type. Both goal fields stay null until setStyle runs, so it must be called before any goal
 * update.
 */
package com.dravelor.recorder.screen.recorder.main.donation.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.DimensionUtils;

public class LiveGoalViewGroup extends LinearLayout
{
    /**
     * Created by setStyle with setType(1), and targeted by updateGoal when type is 0.
     */
    private GoalView secondGoalView;
    /**
     * Created by setStyle with setType(0), and targeted by updateGoal when type is 1.
     */
    private GoalView firstGoalView;
    /**
     * Optional outside listener, read each time the shared listener fires, so it may be set before
     * or after setStyle.
     */
    private GoalView.GoalStateListener stateChangeListener;

    public LiveGoalViewGroup(Context context)
    {
        this(context, null);
    }

    public LiveGoalViewGroup(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LiveGoalViewGroup(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Styles 1 to 4 select round, horizontal, vertical and circle views, and any other value falls
     * through to bar views. Each branch adds two views of the same class, spaced by a dimens[2]
     * margin, and sets the layout direction to match that margin. Each call adds two more children
     * and replaces both fields, so the container expects a single call.
     */
    public void setStyle(int style)
    {
        if (style == 1) {
            int[] dimens = GoalStyleDimens.ROUND_DIMENS;
            // Only the height comes from the table here; the width is WRAP_CONTENT, so the round
            // view's own measuring decides it.
            int goalViewHeight = DimensionUtils.dpToPx(getContext(), dimens[4]);
            firstGoalView = new RoundGoalView(getContext());
            firstGoalView.setType(0);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, goalViewHeight);
            addView(firstGoalView.getView(), params);

            secondGoalView = new RoundGoalView(getContext());
            secondGoalView.setType(1);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, goalViewHeight);
            // A top margin separates the pair because this branch stacks them vertically; the
            // horizontal branch uses a left margin instead.
            params.topMargin = DimensionUtils.dpToPx(getContext(), dimens[2]);
            addView(secondGoalView.getView(), params);

            setOrientation(LinearLayout.VERTICAL);
        } else if (style == 2) {
            int[] dimens = GoalStyleDimens.HORIZONTAL_DIMENS;
            // In the horizontal branch both sides are fixed: the width comes from entry 3 and the
            // height from entry 1, not entry 4 as in the other branches.
            int goalViewWidth = DimensionUtils.dpToPx(getContext(), dimens[3]);
            int goalViewHeight = DimensionUtils.dpToPx(getContext(), dimens[1]);
            firstGoalView = new HorizontalGoalView(getContext());
            firstGoalView.setType(0);
            LayoutParams params = new LayoutParams(goalViewWidth, goalViewHeight);
            addView(firstGoalView.getView(), params);

            secondGoalView = new HorizontalGoalView(getContext());
            secondGoalView.setType(1);
            params = new LayoutParams(goalViewWidth, goalViewHeight);
            // The left margin matches the HORIZONTAL orientation set below, putting the second
            // view beside the first.
            params.leftMargin = DimensionUtils.dpToPx(getContext(), dimens[2]);
            addView(secondGoalView.getView(), params);

            setOrientation(LinearLayout.HORIZONTAL);
        } else if (style == 3) {
            int[] dimens = GoalStyleDimens.VERTICAL_DIMENS;
            int goalViewWidth = DimensionUtils.dpToPx(getContext(), dimens[0]);
            int goalViewHeight = DimensionUtils.dpToPx(getContext(), dimens[4]);
            firstGoalView = new VerticalGoalView(getContext());
            firstGoalView.setType(0);
            LayoutParams params = new LayoutParams(goalViewWidth, goalViewHeight);
            addView(firstGoalView.getView(), params);

            secondGoalView = new VerticalGoalView(getContext());
            secondGoalView.setType(1);
            params = new LayoutParams(goalViewWidth, goalViewHeight);
            params.topMargin = DimensionUtils.dpToPx(getContext(), dimens[2]);
            addView(secondGoalView.getView(), params);

            setOrientation(LinearLayout.VERTICAL);
        } else if (style == 4) {
            int[] dimens = GoalStyleDimens.CIRCLE_DIMENS;
            int goalViewHeight = DimensionUtils.dpToPx(getContext(), dimens[5]);
            firstGoalView = new CircleGoalView(getContext());
            firstGoalView.setType(0);
            ((CircleGoalView) firstGoalView).setDimensions(DimensionUtils.dpToPx(getContext(), dimens[3]), DimensionUtils.dpToPx(getContext(), dimens[4]));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, goalViewHeight);
            addView(firstGoalView.getView(), params);

            secondGoalView = new CircleGoalView(getContext());
            secondGoalView.setType(1);
            ((CircleGoalView) secondGoalView).setDimensions(DimensionUtils.dpToPx(getContext(), dimens[3]), DimensionUtils.dpToPx(getContext(), dimens[4]));
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, goalViewHeight);
            params.topMargin = DimensionUtils.dpToPx(getContext(), dimens[2]);
            addView(secondGoalView.getView(), params);

            setOrientation(LinearLayout.VERTICAL);
        } else {
            // Every style code other than 1 to 4, including 0 and negative values, ends up with
            // bar views.
            int[] dimens = GoalStyleDimens.BAR_DIMENS;
            int goalViewWidth = DimensionUtils.dpToPx(getContext(), dimens[0]);
            int goalViewHeight = DimensionUtils.dpToPx(getContext(), dimens[4]);
            firstGoalView = new BarGoalView(getContext());
            firstGoalView.setType(0);
            LayoutParams params = new LayoutParams(goalViewWidth, goalViewHeight);
            addView(firstGoalView.getView(), params);

            secondGoalView = new BarGoalView(getContext());
            secondGoalView.setType(1);
            params = new LayoutParams(goalViewWidth, goalViewHeight);
            params.topMargin = DimensionUtils.dpToPx(getContext(), dimens[2]);
            addView(secondGoalView.getView(), params);

            setOrientation(LinearLayout.VERTICAL);
        }

        // Bound only after both fields are assigned, since the shared lambda calls methods on
        // both.
        bindStateListeners();
    }

    private void bindStateListeners()
    {
        // Both goal views share one state and forward it to the external listener
        GoalView.GoalStateListener listener = achieved -> {
            firstGoalView.updateState(achieved);
            secondGoalView.updateState(achieved);
            // The shared lambda updates both views before the outside listener runs, so that
            // listener sees both already showing the same achieved state.
            if (stateChangeListener != null)
                stateChangeListener.onStateChanged(achieved);
        };

        firstGoalView.setStateListener(listener);
        secondGoalView.setStateListener(listener);
    }

    public void setStateChangeListener(GoalView.GoalStateListener listener)
    {
        stateChangeListener = listener;
    }

    /**
     * Passing a null goal takes the hiding path of updateGoal; for example, clearGoal(1) leaves
     * the first view INVISIBLE and does not touch its values.
     */
    public void clearGoal(int type)
    {
        updateGoal(type, null, null, 0);
    }

    /**
     * A null goal hides the target view, and any other goal shows it and sets percentage, goal and
     * current text in that order. Type values other than 0 and 1 change nothing.
     */
    public void updateGoal(int type, String goal, String current, int percent)
    {
        if (type == 0) {
            if (goal == null) {
                // INVISIBLE rather than GONE keeps the slot's space, so the other view does not
                // move when one goal is cleared.
                secondGoalView.getView().setVisibility(INVISIBLE);
            } else {
                secondGoalView.getView().setVisibility(VISIBLE);
                secondGoalView.setAchievementPercentage(percent);
                secondGoalView.setGoalValue(goal);
                secondGoalView.setCurrentValue(current);
            }
        } else if (type == 1) {
            if (goal == null) {
                firstGoalView.getView().setVisibility(INVISIBLE);
            } else {
                firstGoalView.getView().setVisibility(VISIBLE);
                firstGoalView.setAchievementPercentage(percent);
                firstGoalView.setGoalValue(goal);
                firstGoalView.setCurrentValue(current);
            }
        }
    }
}
