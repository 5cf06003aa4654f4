/*
 * Checks two rules that editing relies on. The first opens the cut screen through CutScreenTest's
 * helpers and drags the trim strip's left handle past the right one, checking the range keeps one
 * second before the end. The second calls RateHelper after each of four saves and records the
 * rating type it returns, showing that a read right after another gives 0.
 */
package com.dravelor.videoglitch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.videoglitch.edit.widget.VideoCutSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.RateHelper;

/**
 * Rules the editing jobs rest on: the trim range's bounds, and when a rating is asked for after
 * editing.
 */
@RunWith(RobolectricTestRunner.class)
public class EditingRulesTest {

    @Test
    public void trimHandlesStayInsideTheVideoAndAtLeastOneSecondApart() throws Exception {
        File video = TestVideos.video(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 5000);
        CutActivity cut = CutScreenTest.open(video, 5000);
        cut.findViewById(R.id.btn_trim).performClick();
        VideoCutSeekBar strip = cut.findViewById(R.id.cutSeekBar);
        // A 500 px strip for 5000 ms makes 100 px one second. The drag to x 700 goes past the
        // strip's right end.
        strip.layout(0, 0, 500, 60);
        long now = SystemClock.uptimeMillis();
        // The left handle dragged past the right one stops a second before the end.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 700, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 700, 10, 0));
        CutScreenTest.confirmTool(cut);
        SeekBar playBar = cut.findViewById(R.id.play_seek);
        // One second is kept: 1000 ms at 100 ms per play bar step gives a max of 10.
        assertEquals(10, playBar.getMax());
        // The left handle stops at 4000 / 5000 = 0.8, one second before the end.
        assertEquals(0.8f, strip.getLeftProgress(), 0.001f);
    }

    @Test
    public void ratingIsAskedOnlyAfterASaveAndAtMostThreeTimes() {
        Application app = RuntimeEnvironment.getApplication();
        // Before any save has been reported, no rating is asked for.
        assertEquals(0, RateHelper.getRateType(app, false));
        int[] asked = new int[4];
        // Each save is followed by two reads. The second read must give 0, so only the first read
        // after a save returns a rating type.
        for (int i = 0; i < 4; i++) {
            RateHelper.onVideoSaved(app);
            asked[i] = RateHelper.getRateType(app, false);
            assertEquals(0, RateHelper.getRateType(app, false));
        }
        // Over four saves the types are 1, 2, 2 and then 0, so no rating is asked after the third.
        assertEquals("[1, 2, 2, 0]", java.util.Arrays.toString(asked));
    }
}
