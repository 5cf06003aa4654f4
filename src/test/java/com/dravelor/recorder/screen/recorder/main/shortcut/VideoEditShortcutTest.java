/*
 * A Robolectric test that follows the video-edit shortcut end to end. The shortcut starts a picker
 * for a result and, once a video is picked, finishes itself and starts VideoEdit2Activity. In the
 * editor's list of edit screens, the first entry opens TrimVideoActivity, which throws while
 * building its player. The test then writes trim and remove-middle ranges into the project that
 * EditProjectManager shares with the editor. It clicks save and polls the main looper until the
 * editor finishes, then checks the single saved file and the intent for the result screen.
 * TimedExtractor stands in for MediaExtractor, so the saved file's byte count equals the number of
 * samples kept.
 */
package com.dravelor.recorder.screen.recorder.main.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaExtractor;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.VideoItem;
import com.dravelor.recorder.screen.recorder.main.videos.DuVideoEditResultActivity;
import com.dravelor.recorder.screen.recorder.main.videos.TestVideos;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.trim.TrimVideoActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditProjectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The edit shortcut picks a video and opens the editor; its trim screen stops
 * at a hidden resource; the editor saves the project's edit into a new video for the result
 * screen, which stops at its hidden title.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditShortcutTest {

    /** The device's parser: a one-byte sample every 100 ms of the 4 s video, at its time. */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        /**
         * Current sample time in microseconds. It starts at 0, and seekTo and advance move it in
         * 100 ms steps.
         */
        private long timeUs;

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Rounds the target down to a 100 ms boundary, so a seek to 1,450,000 us lands on
            // 1,400,000 us.
            this.timeUs = timeUs / 100000 * 100000;
        }

        @Implementation
        protected long getSampleTime() {
            return timeUs;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // At or past 4 s there is no sample, and -1 reports the end of the stream.
            if (timeUs >= 4000000) {
                return -1;
            }
            // Each sample is a single byte, so every sample the editor keeps adds exactly one byte
            // to what it writes.
            buffer.put(offset, (byte) 1);
            return 1;
        }

        @Implementation
        protected boolean advance() {
            timeUs += 100000;
            // Returns false once the step reaches 4 s, matching the end-of-stream check in
            // readSampleData.
            return timeUs < 4000000;
        }
    }

    @Test
    @Config(shadows = TimedExtractor.class)
    public void pickedVideoIsOpenedEditedAndSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, starting an activity not declared in the manifest throws
        // instead of passing silently.
        shadowOf(app).checkActivities(true);
        // A 4000 ms video, the span the extractor's samples cover.
        File video = TestVideos.make(app.getCacheDir(), "rec.mp4", 4000);

        // the home-screen shortcut opens the picker for videos
        Intent launch = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(app, VideoEditShortcutActivity.class));
        VideoEditShortcutActivity shortcut = Robolectric.buildActivity(VideoEditShortcutActivity.class, launch).setup().get();
        Intent pick = shadowOf(shortcut).getNextStartedActivityForResult().intent;
        assertEquals("com.dravelor.recorder.screen.recorder.main.picture.picker.MediaPickerActivity",
                pick.getComponent().getClassName());
        assertEquals(0, pick.getIntExtra("DATA_TYPE", -1));
        Intent picked = new Intent().putParcelableArrayListExtra("SELECTED_MEDIAS",
                new ArrayList<>(Arrays.asList(new VideoItem(video.getAbsolutePath()))));
        // Delivering the picked VideoItem is what makes the shortcut finish and start the editor,
        // checked in the next lines.
        shadowOf(shortcut).receiveResult(pick, Activity.RESULT_OK, picked);
        assertTrue(shortcut.isFinishing());
        Intent edit = shadowOf(shortcut).getNextStartedActivity();
        assertEquals(VideoEdit2Activity.class.getName(), edit.getComponent().getClassName());

        // the editor lists the edit screens; trim opens the trim screen on the video
        VideoEdit2Activity editor = Robolectric.buildActivity(VideoEdit2Activity.class, edit).setup().get();
        ListView screens = findList((ViewGroup) editor.getWindow().getDecorView());
        assertEquals(10, screens.getCount());
        // Entry 0 of the list is the trim screen; the click passes the picked video's path and
        // MODE_TRIM.
        screens.performItemClick(null, 0, 0);
        Intent trim = shadowOf(editor).getNextStartedActivity();
        assertEquals(TrimVideoActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), trim.getStringExtra("extra_video_path"));
        assertEquals(TrimVideoActivity.MODE_TRIM, trim.getIntExtra("mode", -1));
        // the edit screens' player inflates a layout named by an id (VideoEditPlayer.java:38)
        try {
            Robolectric.buildActivity(TrimVideoActivity.class, trim).setup();
            throw new AssertionError("the trim screen opened");
        } catch (Resources.NotFoundException expected) {
            // The stack-trace check pins the throw to the player's controller. The AssertionError,
            // which this catch block does not catch, fails the test if setup succeeds.
            assertTrue(Arrays.toString(expected.getStackTrace()).contains("VideoEditPlayer.onCreateController"));
        }

        // what the trim screens save: keep 1 s to 3 s less 1.5 s to 2 s; the editor saves it into a new video
        EditData project = EditProjectManager.getEditData();
        project.trimData = new EditData.TrimData();
        project.trimData.start = 1000;
        project.trimData.end = 3000;
        project.removeMidData = new EditData.RemoveMidData();
        project.removeMidData.start = 1500;
        project.removeMidData.end = 2000;
        ViewGroup content = (ViewGroup) screens.getParent();
        // The content's second child, next to the list, is the control that starts the save.
        content.getChildAt(1).performClick();
        // Polls for up to 300 rounds of 10 ms, about 3 s, idling the main looper each round so
        // work posted back from the save can finish the editor.
        for (int i = 0; i < 300 && !editor.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(editor.isFinishing());
        File[] saved = new File(StoragePaths.EditDirectory.getPath()).listFiles(
                (dir, name) -> name.endsWith("_edited.mp4"));
        assertEquals(1, saved.length);
        // the samples of 1000-1400 and 2000-2900: a range's end is not kept
        assertEquals(15, saved[0].length());
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(DuVideoEditResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(saved[0].getAbsolutePath(), result.getStringExtra("extra_video_path"));
        assertEquals(0, result.getIntExtra("type", -1));
        // the result screen's title names a style as its text (DuVideoEditResultActivity.java:190)
        try {
            Robolectric.buildActivity(DuVideoEditResultActivity.class, result).setup();
            throw new AssertionError("the result screen opened");
        } catch (Resources.NotFoundException expected) {
            assertTrue(Arrays.toString(expected.getStackTrace()).contains("DuVideoEditResultActivity.initTitleBar"));
        }
    }

    /**
     * Depth-first search over the view tree that returns the first ListView in child order, or
     * null if the tree has none.
     */
    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView) {
                return (ListView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                ListView found = findList((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
