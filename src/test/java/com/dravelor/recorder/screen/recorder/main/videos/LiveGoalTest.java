/*
 * Launches the goal settings screen from the YouTube live tool screen and expects building it to
 * throw, then drives a LiveGoalViewGroup directly. With style 0 and a listener that collects every
 * reported state, an update short of the goal shows the donation bar with "current / goal" text
 * and reports nothing. An update past the goal reports true, and clearing goal 0 hides the bar.
 */
package com.dravelor.recorder.screen.recorder.main.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.donation.ui.activity.GoalSettingActivity;
import com.dravelor.recorder.screen.recorder.main.donation.ui.view.BarGoalView;
import com.dravelor.recorder.screen.recorder.main.donation.ui.view.LiveGoalViewGroup;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.YoutubeLiveToolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Live goals. The goal settings screen stops at its donation goal dialog's title
 * (GoalSettingActivity.java:262); the goal view shows progress as donations arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveGoalTest {

    @Test
    public void goalViewShowsProgressAndTellsWhenTheGoalIsReached() {
        YoutubeLiveToolActivity tools = Robolectric.buildActivity(YoutubeLiveToolActivity.class).setup().get();
        GoalSettingActivity.start(tools);
        Intent intent = shadowOf(tools).getNextStartedActivity();
        assertThrows(Resources.NotFoundException.class, () -> Robolectric.buildActivity(GoalSettingActivity.class, intent).create());

        LiveGoalViewGroup goals = new LiveGoalViewGroup(tools);
        goals.setStyle(0);
        List<Boolean> reached = new ArrayList<>();
        goals.setStateChangeListener(reached::add);
        goals.updateGoal(0, "$100", "$40", 40);
        // With style 0 the donation bar is taken to be the group's second child, and its first
        // child the text; another style or child order would break these casts.
        BarGoalView donation = (BarGoalView) goals.getChildAt(1);
        assertEquals(View.VISIBLE, donation.getVisibility());
        assertEquals("$40 / $100", ((TextView) donation.getChildAt(0)).getText().toString());
        assertEquals("[]", reached.toString());

        // Same goal 0, now with a current value above the goal; this is the first update that
        // reports a state.
        goals.updateGoal(0, "$100", "$120", 120);
        assertEquals("[true]", reached.toString());
        goals.clearGoal(0);
        assertEquals(View.INVISIBLE, donation.getVisibility());
    }
}
