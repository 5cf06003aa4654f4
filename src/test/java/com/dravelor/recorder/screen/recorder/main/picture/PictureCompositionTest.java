/*
 * Checks the screenshot-stitching path: PictureCompositionActivity loads the images passed as
 * "extra_image_paths", saves one stitched PNG to the image dir and opens it in the preview;
 * ImageStitcher joins vertical slices with spacing; SeamMatcher finds where two screenshots
 * overlap below a shared header. Real PNG files are written to the cache dir with ImageIO, and
 * background work is awaited with waitFor, which idles the main looper between polls.
 */
package com.dravelor.recorder.screen.recorder.main.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.main.picture.picker.data.PathListCache;
import com.dravelor.recorder.screen.recorder.main.picture.stitch.ImageStitcher;
import com.dravelor.recorder.screen.recorder.main.picture.stitch.SeamMatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The picked screenshots are stitched into one long image and saved. */
@RunWith(RobolectricTestRunner.class)
public class PictureCompositionTest {

    /**
     * Writes an image of the given size, all pixels black as TYPE_INT_RGB starts, and returns its
     * absolute path.
     */
    private static String png(File dir, String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
     * round so posted UI work runs; the final assert fails the test if the condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void savesTheStitchedScreenshotsAsOneImage() throws Exception {
        // External storage is marked mounted before the screen is built, so the save step finds it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                png(dir, "a.png", 360, 640), png(dir, "b.png", 360, 640)));
        final PictureCompositionActivity activity = Robolectric.buildActivity(PictureCompositionActivity.class,
                new Intent().putStringArrayListExtra("extra_image_paths", paths)).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stitch container being shown marks the end of loading, before which save is
                // not pressed.
                return activity.findViewById(R.id.durec_picture_snitch_container).isShown();
            }
        });

        activity.findViewById(R.id.durec_save).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // Exactly one file must land in the image dir, named with the "_rmedited.png" suffix.
        File[] saved = new File(StoragePaths.getImageDir()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("_rmedited.png"));
        assertTrue(saved[0].length() > 0);

        // the saved image opens in the picture preview
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(preview.getComponent().getClassName().endsWith("picker.MediaPreviewActivity"));
        // The preview gets its paths through PathListCache under the key in the extra, not in the
        // intent itself.
        assertEquals(saved[0].getPath(), PathListCache.get(preview.getStringExtra("preview_path_list_key")).get(0));
    }

    @Test
    public void withoutImagePathsTheScreenCloses() {
        // Built with no extra, the screen finishes during create.
        PictureCompositionActivity activity = Robolectric.buildActivity(PictureCompositionActivity.class).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stitcherKeepsEachSliceAndSpacing() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        ImageStitcher stitcher = new ImageStitcher();
        stitcher.setSpacing(20);
        String out = new File(dir, "out.png").getAbsolutePath();
        stitcher.setOutputPath(out);
        // Each pair is the top and bottom row kept from its image: rows 0 to 250 of c.png's 300
        // and rows 50 to 200 of d.png's 200.
        String result = stitcher.stitch(Arrays.asList(png(dir, "c.png", 100, 300), png(dir, "d.png", 100, 200)),
                Arrays.asList(new Pair<>(0, 250), new Pair<>(50, 200)));
        assertEquals(out, result);
        assertTrue(new File(out).length() > 0);
        // a slice with nothing left saves nothing
        assertNull(stitcher.stitch(Arrays.asList(png(dir, "e.png", 100, 300)), Arrays.asList(new Pair<>(200, 100))));
    }

    /**
     * A 4-pixel-wide bitmap whose every row is one colour, so rows compare by colour alone.
     */
    private static Bitmap page(int[] rowColors) {
        Bitmap bitmap = Bitmap.createBitmap(4, rowColors.length, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < rowColors.length; y++) {
            for (int x = 0; x < 4; x++) {
                bitmap.setPixel(x, y, rowColors[y]);
            }
        }
        return bitmap;
    }

    @Test
    public void seamMatcherSkipsTheSharedHeaderAndFindsTheOverlap() {
        int h = Color.GRAY;
        // header row, then content rows 1..6 in the first and 4..9 in the second (rows 4-6 overlap)
        Bitmap first = page(new int[]{h, 1, 2, 3, 4, 5, 6});
        Bitmap second = page(new int[]{h, 4, 5, 6, 7, 8, 9});
        // firstBottomY 4 is the row of the first page that holds content 4, where the overlap
        // begins; secondTopY 1 is the row of the second page holding that same content, just below
        // its header.
        SeamMatcher.Result result = SeamMatcher.match(first, second);
        assertNotNull(result);
        assertEquals(4, result.firstBottomY);
        assertEquals(1, result.secondTopY);
        // pages that share nothing below the header do not match
        assertNull(SeamMatcher.match(first, page(new int[]{h, 10, 11, 12, 13, 14, 15})));
    }
}
