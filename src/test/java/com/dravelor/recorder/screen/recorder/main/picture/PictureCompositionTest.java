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
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.main.HomeActivityTest;
import com.dravelor.recorder.screen.recorder.main.picture.stitch.ImageStitcher;
import com.dravelor.recorder.screen.recorder.main.picture.stitch.SeamMatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Job 5: the picked screenshots are stitched into one long image and saved. */
@RunWith(RobolectricTestRunner.class)
public class PictureCompositionTest {

    private static String png(File dir, String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * A screenshot of a scrolled page: a fixed 40-row header, then the page's rows from firstRow on,
     * each row one colour that names it (red and green: the row, blue 200).
     */
    private static String scrolled(File dir, String name, int firstRow) throws IOException {
        BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 640; y++) {
            int row = firstRow + y - 40;
            int rgb = y < 40 ? 0x808080 : (row / 256) << 16 | (row % 256) << 8 | 200;
            for (int x = 0; x < 360; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    /** Decoding and drawing the pixels takes the host's native graphics. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savesTheScrolledScreenshotsAsOneLongImageWithoutTheOverlap() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivityTest.forgetFileProviderRoots();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // the second screenshot is scrolled down by 300 rows: rows 300-599 are on both
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                scrolled(dir, "a.png", 0), scrolled(dir, "b.png", 300)));
        final PictureCompositionActivity activity = Robolectric.buildActivity(PictureCompositionActivity.class,
                new Intent().putStringArrayListExtra("extra_image_paths", paths)).setup().get();
        final View recycler = activity.findViewById(R.id.durec_picture_stitch_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.durec_picture_snitch_container).isShown()
                        && recycler.findViewById(R.id.durec_stitch_scissors1) != null;
            }
        });

        // the scissors on the seam find the overlap, the tick keeps the cut
        recycler.findViewById(R.id.durec_stitch_scissors1).performClick();
        final View tick = recycler.findViewById(R.id.durec_stitch_scissors2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tick.isShown();
            }
        });
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        tick.performClick();
        activity.findViewById(R.id.durec_save).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        File[] saved = new File(StoragePaths.getImageDir()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("_rmedited.png"));

        // top to bottom: the header once, then each page row once, in order, from 0 to the end
        // (899, less a row the cuts' rounding between bitmap and view pixels may take)
        BufferedImage image = ImageIO.read(saved[0]);
        assertEquals(0x808080, image.getRGB(180, 0) & 0xFFFFFF);
        int last = -1;
        for (int y = 40; y < image.getHeight(); y++) {
            int rgb = image.getRGB(180, y) & 0xFFFFFF;
            if ((rgb & 0xFF) == 200) {
                int row = (rgb >> 16) * 256 + (rgb >> 8 & 0xFF);
                assertTrue("row " + row + " at " + y + " after " + last, row > last && row <= last + 3);
                last = row;
            }
        }
        assertTrue("last row " + last, last >= 897);

        // the saved image opens in a viewer, readable through the app's file provider
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        HomeActivityTest.assertReadableContent(view.getData(), view);
    }

    @Test
    public void withoutImagePathsTheScreenCloses() {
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
        String result = stitcher.stitch(Arrays.asList(png(dir, "c.png", 100, 300), png(dir, "d.png", 100, 200)),
                Arrays.asList(new Pair<>(0, 250), new Pair<>(50, 200)));
        assertEquals(out, result);
        assertTrue(new File(out).length() > 0);
        // a slice with nothing left saves nothing
        assertNull(stitcher.stitch(Arrays.asList(png(dir, "e.png", 100, 300)), Arrays.asList(new Pair<>(200, 100))));
    }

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
        SeamMatcher.Result result = SeamMatcher.match(first, second);
        assertNotNull(result);
        assertEquals(4, result.firstBottomY);
        assertEquals(1, result.secondTopY);
        // pages that share nothing below the header do not match
        assertNull(SeamMatcher.match(first, page(new int[]{h, 10, 11, 12, 13, 14, 15})));
    }
}
