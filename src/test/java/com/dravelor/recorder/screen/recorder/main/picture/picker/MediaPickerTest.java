/*
 * Drives the media picker through the real tools list. toolIntent clicks a row in ToolsFragment
 * and captures the intent it starts. MediaFragmentFactory then builds the picker's grid fragment
 * from that intent's extras. Each test seeds files through MediaStoreFiles before calling load,
 * which attaches the fragment, waits for its folders callback and lays the grid out so its rows
 * exist for clicks. setUp runs before each test and gives it a mounted external store, an emptied
 * fake media store and a host activity that every fragment is added to.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravelor.recorder.screen.recorder.main.picture.picker.adapter.MediaGridAdapter;
import com.dravelor.recorder.screen.recorder.main.picture.picker.fragment.MediaFragmentFactory;
import com.dravelor.recorder.screen.recorder.main.picture.picker.fragment.MediaListFragment;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.VideoItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.model.MediaFolder;
import com.dravelor.recorder.screen.recorder.main.tools.ToolsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The media picker the tools tab opens. Its own screen stops at its hidden layout; the
 * media grid it hosts (made from the same intent) lists the device's media by album and checks
 * within the picker's limit.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {
    private AppCompatActivity host;
    private File root;

    @Before
    public void setUp() {
        // Storage is marked mounted before the directory is read, so the files written below it
        // count as external media.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        // The provider's rows are static, so install empties what earlier tests added before this
        // test seeds its own.
        MediaStoreFiles.install();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * commitNow attaches the fragment synchronously inside the host's content view, so getView is
     * already non-null when it is returned.
     */
    private View show(Fragment fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** The intent the tools tab sends for a tool (0: stitch pictures, 1: edit a video). */
    private Intent toolIntent(int tool) {
        // The tools list is a ListView whose own item click starts the tool; position and id are
        // both the tool index.
        ListView tools = (ListView) show(ToolsFragment.newInstance());
        tools.performItemClick(tools.getChildAt(tool), tool, tool);
        // getNextStartedActivityForResult returns null if the click started nothing for a result,
        // and reading intent then throws.
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    private List<MediaFolder<MediaItem>> load(MediaListFragment fragment) throws Exception {
        // A list serves as the holder because the callback must capture an effectively final
        // variable; the first delivered folder list is the one returned.
        final List<List<MediaFolder<MediaItem>>> loaded = new ArrayList<>();
        fragment.setFoldersLoadedCallback(loaded::add);
        RecyclerView grid = (RecyclerView) show(fragment);
        // Polls for up to 500 rounds of 10 ms, about 5 s. The sleep lets background loading run,
        // and idle runs what it posts to the main thread. If the callback never fires,
        // loaded.get(0) throws IndexOutOfBoundsException.
        for (int i = 0; i < 500 && loaded.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Layout comes after loading so the RecyclerView builds rows for the loaded items.
        layout(grid);
        return loaded.get(0);
    }

    private static void layout(View grid) {
        // An EXACTLY 480x800 spec gives the grid a real size; without measure and layout it would
        // have no child rows to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
    }

    private static View checkBox(RecyclerView grid, int position) {
        // Child 1 of each row is the check box; child 0 is the part the single-pick test taps to
        // pick the item.
        return ((ViewGroup) grid.getChildAt(position)).getChildAt(1);
    }

    @Test
    public void toolsTabOpensThePickerWhichStopsAtItsHiddenLayout() {
        // Tool 0 is the multi-pick picture tool.
        Intent intent = toolIntent(0);
        // The manifest must declare an activity that matches the tools tab's intent.
        assertNotNull(host.getPackageManager().resolveActivity(intent, 0));
        try {
            Robolectric.buildActivity(MediaPickerActivity.class, intent).setup();
            fail();
        } catch (InflateException e) {
            HiddenResourceStop.assertThrownAt(e, MediaPickerActivity.class, 102);
        }
    }

    @Test
    public void gridListsTheNewestAlbumFirstAndChecksWithinTheLimit() throws Exception {
        // Each image is newer than the one before, so Screenshots is the newest album, and inside
        // it s2 sorts before s1.
        String older = MediaStoreFiles.image(new File(root, "Pictures"), "old.png", 40, 30);
        String first = MediaStoreFiles.image(new File(root, "Screenshots"), "s1.png", 40, 60);
        String second = MediaStoreFiles.image(new File(root, "Screenshots"), "s2.png", 40, 60);
        // MAX_COUNT 2 caps the selection, so the third check further down must be refused.
        Intent intent = toolIntent(0).putExtra("MAX_COUNT", 2);
        MediaListFragment fragment = MediaFragmentFactory.create(intent.getExtras());
        final List<Integer> asked = new ArrayList<>();
        // Records the selection size at each callback; two entries at the end mean only the two
        // accepted checks reported.
        fragment.setSelectionChangeCallback((folder, wasSelected, selected) -> asked.add(selected.size()));
        List<MediaFolder<MediaItem>> albums = load(fragment);

        // The albums are named after their folders: Screenshots and Pictures.
        assertEquals(2, albums.size());
        assertEquals("Screenshots", albums.get(0).getName());
        MediaGridAdapter grid = fragment.getAdapter();
        assertEquals(second, grid.getItems().get(0).getPath());
        assertEquals(first, grid.getItems().get(1).getPath());

        RecyclerView view = (RecyclerView) fragment.getView();
        checkBox(view, 0).performClick();
        checkBox(view, 1).performClick();
        assertEquals(2, grid.getSelectedCount());
        // the album list switches the grid; the third check is over the limit
        ((MediaListFragment.FolderSelectCallback) fragment).onFolderSelected(1, albums.get(1));
        // The folder switch replaces the adapter's items, so the grid is laid out again before its
        // rows are read.
        layout(view);
        assertEquals(older, grid.getItems().get(0).getPath());
        checkBox(view, 0).performClick();
        // Checks made in the first album persist after the switch, so the count stays at the limit
        // of 2.
        assertEquals(2, grid.getSelectedCount());
        // Selection keeps check order: s2, checked first at grid position 0, is still first.
        assertEquals(second, grid.getSelectedItems().get(0).getPath());
        assertEquals(2, asked.size());
    }

    @Test
    public void singlePickToolPicksTheTappedVideo() throws Exception {
        // The video and an image share the Movies folder, so the album count below shows which
        // kinds tool 1 lists.
        String clip = MediaStoreFiles.video(new File(root, "Movies"), "clip.mp4");
        MediaStoreFiles.image(new File(root, "Movies"), "poster.png", 40, 30);
        MediaListFragment fragment = MediaFragmentFactory.create(toolIntent(1).getExtras());
        final List<MediaItem> picked = new ArrayList<>();
        fragment.setItemPickCallback((position, media) -> picked.add(media));
        List<MediaFolder<MediaItem>> albums = load(fragment);

        // Only one of the two files in Movies is listed, so the image is left out for the video
        // tool.
        assertEquals(1, albums.get(0).getItems().size());
        RecyclerView view = (RecyclerView) fragment.getView();
        // Single-pick mode hides the check box.
        assertFalse(checkBox(view, 0).isShown());
        ((ViewGroup) view.getChildAt(0)).getChildAt(0).performClick();
        // The pick callback gets the item at the tapped row, typed as a VideoItem with the clip's
        // path.
        assertTrue(picked.get(0) instanceof VideoItem);
        assertEquals(clip, picked.get(0).getPath());
    }
}
