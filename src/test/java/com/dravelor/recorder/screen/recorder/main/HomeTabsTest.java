/*
 * Robolectric tests that put each home-page tab fragment into a plain AppCompatActivity and drive
 * it as a user would. The tests seed the storage directories with dated files, read the tab's list
 * adapter, click rows or buttons, and check the intents started, the files left on disk or the
 * settings stored. setUp mounts storage and builds a fresh host before each test, and show adds
 * the fragment to that host. The batch-delete tests also watch a local broadcast for the mode flag
 * and idle the main looper before reading it.
 */
package com.dravelor.recorder.screen.recorder.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.picture.PictureFragment;
import com.dravelor.recorder.screen.recorder.main.picture.picker.data.PathListCache;
import com.dravelor.recorder.screen.recorder.main.settings.SettingsFragment;
import com.dravelor.recorder.screen.recorder.main.tools.ToolsFragment;
import com.dravelor.recorder.screen.recorder.main.videos.local.VideosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

/** The home page's four tabs, each shown in an activity as the home pager shows them. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * The activity every fragment is added to. setUp rebuilds it before each test, and the last
     * test replaces it with one whose lifecycle it can pause and resume.
     */
    private AppCompatActivity host;

    @Before
    public void setUp() {
        // The storage state is set to mounted before any test asks StoragePaths for a directory or
        // a tab lists one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs before the host is built; the videos test later checks its play URI with
        // HomeActivityTest.assertReadableContent.
        HomeActivityTest.forgetFileProviderRoots();
        // setup() takes the activity through create, start and resume, so fragments added later
        // are attached to a resumed host.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * commitNow runs the transaction at once, so getView is already inflated when it is returned.
     * Each call adds one more fragment to the current host's content frame.
     */
    private View show(Fragment fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /**
     * Makes an empty file and stamps its modified time in milliseconds; the tabs' newest-first
     * order is driven by these stamps, so a larger value means a higher row.
     */
    private static File file(String dir, String name, long modified) throws IOException {
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    /**
     * The .txt file is the newest, yet only the two .mp4 files are listed, with new.mp4 (2000000)
     * above old.mp4 (1000000). The list is the page's first child.
     */
    @Test
    public void videosTabListsRecordingsNewestFirstAndPlaysOne() throws IOException {
        String dir = StoragePaths.Video.getDirectory();
        file(dir, "old.mp4", 1000000L);
        file(dir, "new.mp4", 2000000L);
        file(dir, "notes.txt", 3000000L);
        ListView list = (ListView) ((ViewGroup) show(VideosFragment.newInstance())).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("new.mp4", list.getAdapter().getItem(0));

        // A tap outside batch mode starts an ACTION_VIEW intent for the tapped recording, whose
        // URI must also be readable by the started app.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().getPath().endsWith("new.mp4"));
        HomeActivityTest.assertReadableContent(play.getData(), play);
    }

    /**
     * Rows are new.mp4 (0), kept.mp4 (1) and old.mp4 (2), so a long press on row 0 plus a tap on
     * row 2 marks the outer two and leaves kept.mp4.
     */
    @Test
    public void batchDeleteModeDeletesTheMarkedRecordingsAndBackLeavesIt() throws IOException {
        String dir = StoragePaths.Video.getDirectory();
        File old = file(dir, "old.mp4", 1000000L);
        File kept = file(dir, "kept.mp4", 2000000L);
        File recent = file(dir, "new.mp4", 3000000L);
        // A one-element array lets the anonymous receiver write the last flag it saw.
        final boolean[] mode = new boolean[1];
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mode[0] = intent.getBooleanExtra("batchDeleteMode", false);
            }
        }, new IntentFilter("com.dravelor.recorder.rec.batch.delete.mode"));
        VideosFragment videos = VideosFragment.newInstance();
        ViewGroup page = (ViewGroup) show(videos);
        ListView list = (ListView) page.getChildAt(0);
        // The delete control is the page's second child and stays hidden outside batch mode.
        View delete = page.getChildAt(1);
        assertFalse(delete.isShown());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // LocalBroadcastManager delivers through the main looper, so the receiver sees the flag
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(videos.isBatchDeleteMode());
        assertTrue(mode[0]);
        assertTrue(delete.isShown());
        // in batch mode a tap marks rather than plays
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Nothing was started, so the tap did not play the recording.
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        // back leaves the mode and deletes nothing
        videos.exitBatchDeleteMode();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(videos.isBatchDeleteMode());
        assertFalse(mode[0]);
        assertFalse(delete.isShown());
        // Leaving the mode with back keeps all three files.
        assertTrue(old.exists() && kept.exists() && recent.exists());

        // The same two rows are marked again: new.mp4 by the long press and old.mp4 by the tap.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recent.exists() || old.exists());
        assertTrue(kept.exists());
        // After deleting, the list is reloaded from disk, and batch mode ends with a false flag
        // broadcast.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("kept.mp4", list.getAdapter().getItem(0));
        assertFalse(videos.isBatchDeleteMode());
        assertFalse(mode[0]);
    }

    /**
     * The .mp4 file in the screenshots folder is not listed; shot2.jpg is newer and comes first,
     * so row 1 is shot1.png.
     */
    @Test
    public void screenshotsTabListsTheImagesOfTheScreenshotsFolder() throws IOException {
        String dir = StoragePaths.getImageDir();
        file(dir, "shot1.png", 1000000L);
        file(dir, "shot2.jpg", 2000000L);
        file(dir, "clip.mp4", 3000000L);
        ListView list = (ListView) show(PictureFragment.newInstance());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("shot2.jpg", list.getAdapter().getItem(0));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertTrue(preview.getComponent().getClassName().endsWith("picker.MediaPreviewActivity"));
        // The preview intent carries a PathListCache key and an index into the cached list, and
        // that entry must be the tapped image.
        String shown = PathListCache.get(preview.getStringExtra("preview_path_list_key"))
                .get(preview.getIntExtra("current_item", -1));
        assertTrue(shown.endsWith("shot1.png"));
    }

    /**
     * Each of the first four rows starts a picker for a result. The expected request codes are 2,
     * 3, 1 and 4, and the DATA_TYPE extras are 2, 0, 2 and 0.
     */
    @Test
    public void toolsTabOpensThePickerForEachTool() {
        ListView list = (ListView) show(ToolsFragment.newInstance());
        assertEquals(host.getString(R.string.durec_picture_snitch), list.getAdapter().getItem(0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Each call takes the next queued intent, so every click is checked against its own
        // request.
        ShadowActivity.IntentForResult stitch = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(2, stitch.requestCode);
        assertEquals(2, stitch.intent.getIntExtra("DATA_TYPE", -1));
        assertTrue(stitch.intent.getComponent().getClassName().endsWith("picker.MediaPickerActivity"));

        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult edit = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(3, edit.requestCode);
        assertEquals(0, edit.intent.getIntExtra("DATA_TYPE", -1));
        // Only the second and third rows are expected to send MAX_COUNT, with the value 1.
        assertEquals(1, edit.intent.getIntExtra("MAX_COUNT", -1));

        // picture edit takes one picture (request 1), merge the videos (request 4)
        list.performItemClick(list.getChildAt(2), 2, 2);
        ShadowActivity.IntentForResult picture = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1, picture.requestCode);
        assertEquals(2, picture.intent.getIntExtra("DATA_TYPE", -1));
        assertEquals(1, picture.intent.getIntExtra("MAX_COUNT", -1));
        list.performItemClick(list.getChildAt(3), 3, 3);
        ShadowActivity.IntentForResult merge = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(4, merge.requestCode);
        assertEquals(0, merge.intent.getIntExtra("DATA_TYPE", -1));
    }

    /**
     * Only a change in resolution is checked, not the value it moves to. The home record button
     * must flip each time it is clicked.
     */
    @Test
    public void settingsTabStoresEachChange() {
        int resolution = AppSettings.getVideoResolution();
        View root = show(SettingsFragment.newInstance());
        ((android.view.ViewGroup) root).getChildAt(0).performClick();
        assertTrue(AppSettings.getVideoResolution() != resolution);

        boolean recButton = AppSettings.isHomeRecButtonEnabled();
        root.findViewById(R.id.durec_setting_home_rec_button).performClick();
        assertEquals(!recButton, AppSettings.isHomeRecButtonEnabled());
    }

    @Test
    public void batchDeleteSparesARecordingThatMovedIntoAMarkedRowWhileAway() throws IOException {
        String dir = StoragePaths.Video.getDirectory();
        file(dir, "old.mp4", 1000000L);
        File kept = file(dir, "kept.mp4", 2000000L);
        // The host is rebuilt through a controller so the test can pause and resume it; show adds
        // to this new host.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host = controller.get();
        ViewGroup page = (ViewGroup) show(VideosFragment.newInstance());
        ListView list = (ListView) page.getChildAt(0);
        // marks old.mp4, the second row
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        controller.pause();
        // While the host is paused, a newer file arrives. If the list is reloaded on resume,
        // new.mp4 takes row 0 and kept.mp4 moves into the marked row 1.
        file(dir, "new.mp4", 3000000L);
        controller.resume();
        page.getChildAt(1).performClick();
        // Only kept.mp4's survival is checked: the file that moved into the marked row must not be
        // deleted.
        assertTrue(kept.exists());
    }
}
