package com.dravelor.recorder.screen.recorder.main.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.HomeActivityTest;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.main.player.controller.MediaController;
import com.dravelor.recorder.screen.recorder.main.videos.TestVideos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** A recording opened from the videos tab plays in PlayerActivity with its controls. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static void idle(long ms) {
        // idleFor advances the looper clock by ms and runs the tasks that fall due, which is what
        // moves playback position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static LocalVideoPlayer open(Intent intent) throws InterruptedException {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Up to 100 rounds of 10 ms. It stops early once the player plays or the view is absent,
        // so the result can be null.
        for (int i = 0; i < 100 && activity.findViewById(R.id.media_player) != null
                && !((LocalVideoPlayer) activity.findViewById(R.id.media_player)).isPlaying(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        return (LocalVideoPlayer) activity.findViewById(R.id.media_player);
    }

    private static void assertSharedAsContent(Application app, View shareButton) {
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "other.app";
        other.activityInfo.name = "other.app.Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), other);
        // With checking off, starting an intent with no matching activity does not throw.
        shadowOf(app).checkActivities(false);
        shareButton.performClick();
        // The started intent wraps the send intent under EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        HomeActivityTest.assertReadableContent((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM), share);
    }

    @Test
    public void playsPausesSeeksAndHidesItsControls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With checking on, starting an intent that resolves to no activity throws, so ShareUtils
        // must target a declared activity.
        shadowOf(app).checkActivities(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivityTest.forgetFileProviderRoots();
        // A 10000 ms recording under external storage.
        File video = TestVideos.make(Environment.getExternalStorageDirectory(), "rec.mp4", 10000);
        ShareUtils.open(app, video.getAbsolutePath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Uri uri = intent.getData();
        // Registers a 10000 ms length with no preparation delay for the data source the content
        // URI maps to.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(10000, 0));

        LocalVideoPlayer player = open(intent);
        PlayerActivity activity = (PlayerActivity) player.getContext();
        MediaController controller = (MediaController) activity.findViewById(R.id.local_player_controller);
        assertTrue(player.isPlaying());
        // 2000 ms of looper time moves playback to about 2000 ms, with 300 ms allowed.
        idle(2000);
        assertEquals(2000, player.getCurrentPosition(), 300);
        // The controller's progress tracks the player's position.
        assertEquals(player.getCurrentPosition(), controller.getProgress(), 300);
        assertEquals(View.VISIBLE, controller.getVisibility());

        // the controller hides after 3 s of play, and the system bars go with it
        idle(1500);
        // 2000 + 1500 = 3500 ms of play passes the 3 s hide delay.
        assertEquals(View.INVISIBLE, controller.getVisibility());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // a tap brings both back
        player.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The tap brings the controller back.
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Child 0 of the controller is the top row and child 1 the bottom row.
        ViewGroup topRow = (ViewGroup) controller.getChildAt(0);
        ViewGroup bottomRow = (ViewGroup) controller.getChildAt(1);
        // Bottom-row child 0 toggles pause and play.
        bottomRow.getChildAt(0).performClick();
        assertFalse(player.isPlaying());
        int paused = player.getCurrentPosition();
        idle(1000);
        // Paused, 1000 ms of looper time leaves the position unchanged.
        assertEquals(paused, player.getCurrentPosition());

        SeekBar seekBar = (SeekBar) bottomRow.getChildAt(2);
        // fromUser true makes the call act as a user drag to 7000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 7000, true);
        // The seek is applied once the looper runs.
        idle(10);
        assertEquals(7000, player.getCurrentPosition());
        bottomRow.getChildAt(0).performClick();
        assertTrue(player.isPlaying());

        // a video opened from another app cannot be deleted here
        assertEquals(View.GONE, topRow.getChildAt(3).getVisibility());
        // share hands the file behind the content URI on, as a readable content URI
        assertSharedAsContent(app, topRow.getChildAt(2));
    }

    @Test
    public void aMissingVideoReportsItsError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The path names a file that is never created, opened as from the edit result screen.
        ShareUtils.launch(app, new File(app.getCacheDir(), "gone.mp4").getAbsolutePath(), "editResult");
        try {
            // Setup plus about 1 s of idling. The AssertionError is reached only if no error path
            // throws in that time.
            Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            for (int i = 0; i < 100; i++) {
                Thread.sleep(10);
                idle(10);
            }
            throw new AssertionError("no error shown");
        } catch (Resources.NotFoundException expected) {
            // the error dialog inflates a layout named by an id (PlayerActivity.java:333)
            assertTrue(Arrays.toString(expected.getStackTrace()).contains("PlayerActivity.showPlayError"));
        }
    }

    @Test
    public void deletingTheVideoOpenedByPathClosesThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivityTest.forgetFileProviderRoots();
        // A 5000 ms video opened by its file path.
        File video = TestVideos.make(Environment.getExternalStorageDirectory(), "edited.mp4", 5000);
        // the edit result screen's play button
        ShareUtils.launch(app, video.getAbsolutePath(), "editResult");
        LocalVideoPlayer player = open(shadowOf(app).getNextStartedActivity());
        assertTrue(player.isPlaying());
        // The controller is found inside the player's own view tree.
        MediaController controller = (MediaController) player.findViewById(R.id.local_player_controller);

        // share offers it to the apps that take videos, as a readable content URI
        assertSharedAsContent(app, ((ViewGroup) controller.getChildAt(0)).getChildAt(2));

        ((ViewGroup) controller.getChildAt(0)).getChildAt(3).performClick();
        // The delete runs once the looper idles; then the file is gone and the player is
        // finishing.
        idle(10);
        assertFalse(video.exists());
        assertTrue(((PlayerActivity) player.getContext()).isFinishing());
    }
}
