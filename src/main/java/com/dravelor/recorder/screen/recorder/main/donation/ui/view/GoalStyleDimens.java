package com.dravelor.recorder.screen.recorder.main.donation.ui.view;

/**
 * Sizes of the goal styles, in dp: {width, height, gap between the two goals, goal width (or
 * ring size), ring thickness, goal height}.
 */
class GoalStyleDimens {
    static final int[] BAR_DIMENS = {200, 24, 6, 200, 24, 24};
    static final int[] ROUND_DIMENS = {160, 32, 6, 160, 32, 32};
    static final int[] HORIZONTAL_DIMENS = {240, 28, 8, 116, 28, 28};
    static final int[] VERTICAL_DIMENS = {48, 120, 6, 48, 120, 120};
    static final int[] CIRCLE_DIMENS = {64, 64, 6, 56, 6, 64};
}
