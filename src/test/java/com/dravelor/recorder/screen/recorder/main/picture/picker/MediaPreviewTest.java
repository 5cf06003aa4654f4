/*
 * Exercises the picture preview from both of its callers and tests its pager fragment on its own.
 * openUntilStopped builds MediaPreviewActivity from a captured intent and idles the main looper
 * while background work runs. It expects a NullPointerException, which HiddenResourceStop checks,
 * and then hands back the activity for checks on its window and result. The screenshots test takes
 * its intent from a tapped row of PictureFragment and the picking test takes it from
 * PickerLauncher. The pager test adds PreviewFragment directly to the host. setUp mounts storage,
 * empties the fake media store and builds the host before each test.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ListView;

import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.main.picture.PictureFragment;
import com.dravelor.recorder.screen.recorder.main.picture.picker.data.PathListCache;
import com.dravelor.recorder.screen.recorder.main.picture.picker.fragment.PreviewFragment;
import com.dravelor.recorder.screen.recorder.main.picture.picker.image.ImageItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The picture preview, opened by PickerLauncher from the screenshots tab or the picker.
 * Its screen stops at its hidden toolbar views; the pager it shows and the picked list it hands
 * back are covered here.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPreviewTest {
    private AppCompatActivity host;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreFiles.install();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Opens the preview from the intent and runs it until it stops at the hidden toolbar views. */
    private MediaPreviewActivity openUntilStopped(Intent intent) throws Exception {
        // The controller is kept outside the try so the activity can still be returned after setup
        // throws.
        ActivityController<MediaPreviewActivity> controller = Robolectric.buildActivity(MediaPreviewActivity.class, intent);
        try {
            controller.setup();
            // Gives posted work about 5 s of sleep-and-idle rounds; fail is reached only if no
            // NullPointerException surfaces in that time.
            for (int i = 0; i < 500; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            fail();
        } catch (NullPointerException e) {
            HiddenResourceStop.assertThrownAt(e, MediaPreviewActivity.class, 370);
        }
        // controller.get returns the activity built before the throw, so its window and result can
        // still be inspected.
        return controller.get();
    }

    @Test
    public void screenshotTapOpensThePreviewWhichStopsAtItsHiddenToolbar() throws Exception {
        // The files go into the directory StoragePaths names for images, which the screenshots tab
        // lists.
        File dir = new File(StoragePaths.getImageDir());
        MediaStoreFiles.image(dir, "shot1.png", 60, 100);
        MediaStoreFiles.image(dir, "shot2.png", 60, 100);
        PictureFragment pictures = PictureFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pictures).commitNow();
        ListView list = (ListView) pictures.getView();
        // Taps the second row, so the preview is asked to open at the second screenshot.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The screenshots tab starts the preview without asking for a result, unlike the picker.
        Intent intent = shadowOf(host).getNextStartedActivity();

        MediaPreviewActivity preview = openUntilStopped(intent);
        // The window is fullscreen by the time the activity stops.
        assertTrue((preview.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // the path list is read once
        assertNull(PathListCache.get(intent.getStringExtra("preview_path_list_key")));
    }

    @Test
    public void pickingPreviewHandsThePickedPathsBack() throws Exception {
        // The cache directory lies outside external storage, so these paths reach the preview only
        // through the launcher's extras.
        File dir = host.getCacheDir();
        List<MediaItem> grid = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            grid.add(new ImageItem(MediaStoreFiles.image(dir, name, 40, 40)));
        }
        // Picked order c then a differs from grid order, so the result check below proves the
        // order is kept and not re-sorted.
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(grid.get(2).getPath(), grid.get(0).getPath()));
        // as the picker opens it for a tapped picture
        PickerLauncher.create().withItems(grid).setCurrentPosition(1).withMode(1).withPaths(picked)
                .withMaxCount(9).start(host, 927);
        // start(host, 927) starts for a result, so the intent is read from the for-result queue.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

        MediaPreviewActivity preview = openUntilStopped(intent);
        // The result is read after finish: RESULT_OK with the picked list in its original order
        // under pathList.
        preview.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(picked, shadowOf(preview).getResultIntent().getStringArrayListExtra("pathList"));
    }

    @Test
    public void pagerStartsAtTheTappedPictureAndDropsADeletedOne() throws Exception {
        File dir = host.getCacheDir();
        List<String> paths = Arrays.asList(MediaStoreFiles.image(dir, "a.png", 40, 40),
                MediaStoreFiles.image(dir, "b.png", 40, 40));
        // Starts at index 1, the second path.
        PreviewFragment preview = PreviewFragment.newInstance(paths, 1);
        final List<Integer> shown = new ArrayList<>();
        // Records every page index the fragment reports, so the last entry is the page most
        // recently reported.
        preview.setOnPageSelectedListener(shown::add);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, preview).commitNow();

        assertEquals(1, preview.getCurrentIndex());
        // The starting page is reported to the listener as well as set.
        assertEquals(Integer.valueOf(1), shown.get(shown.size() - 1));
        ViewPager pager = preview.getPager();
        pager.setCurrentItem(0);
        assertEquals(Integer.valueOf(0), shown.get(shown.size() - 1));
        // Removes path a from the list the fragment hands out; after notifying, the adapter counts
        // one page.
        preview.getPaths().remove(0);
        pager.getAdapter().notifyDataSetChanged();
        assertEquals(1, pager.getAdapter().getCount());
        // After the removal, the current index points at b, the one remaining page.
        assertEquals(paths.get(1), preview.getPaths().get(preview.getCurrentIndex()));
    }
}
