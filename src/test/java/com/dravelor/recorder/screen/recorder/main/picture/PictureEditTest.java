/*
 * Exercises the picture editor reached through ShareUtils.editImage from a plain AppCompatActivity
 * host: the editor screen stopping with Resources.NotFoundException at a known frame, closing with
 * a toast when the file is missing, and, with the editor's layout inflated into the host, the crop
 * view and mosaic view working on a 200×100 PNG. setUp writes that picture to the host's cache
 * dir, and idle sleeps and drains the main looper so background loading and posted layout finish
 * before asserting.
 */
package com.dravelor.recorder.screen.recorder.main.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.picture.crop.CropController;
import com.dravelor.recorder.screen.recorder.main.picture.crop.CropImageView;
import com.dravelor.recorder.screen.recorder.main.picture.picker.HiddenResourceStop;
import com.dravelor.recorder.screen.recorder.main.picture.ui.MosaicView;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The picture editor, opened from the preview's edit action. Its screen stops at its hidden
 * title; the crop frame and mosaic view it lays out (its own layout) crop and paint the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureEditTest {
    /**
     * Launches the editor and, in the crop and mosaic test, hosts the editor's layout.
     */
    private AppCompatActivity host;
    private String picture;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A 2:1 picture, which the fitted display rect is checked against below.
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        File file = new File(host.getCacheDir(), "shot.png");
        ImageIO.write(image, "png", file);
        picture = file.getAbsolutePath();
    }

    /**
     * A fixed wait of fifty 10 ms rounds, about half a second, with no condition to end it early.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * editImage records the intent on the host's shadow; the editor is then built from that
     * intent.
     */
    private Intent editIntent(String path) {
        ShareUtils.editImage(host, path, 0);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void editOpensThePictureAndStopsAtItsHiddenTitle() throws Exception {
        try {
            Robolectric.buildActivity(PictureEditActivity.class, editIntent(picture)).setup();
            idle();
            // Reached only if setup and idle both complete; the expected exception must come from
            // the given frame in PictureEditActivity, which HiddenResourceStop checks along the
            // cause chain.
            fail();
        } catch (Resources.NotFoundException e) {
            HiddenResourceStop.assertThrownAt(e, PictureEditActivity.class, 193);
        }
    }

    @Test
    public void missingPictureClosesTheEditor() throws Exception {
        // A path ending in ".gone" names no file, so the editor finishes and toasts
        // durec_picture_not_found.
        PictureEditActivity editor = Robolectric.buildActivity(PictureEditActivity.class,
                editIntent(picture + ".gone")).setup().get();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(host.getString(R.string.durec_picture_not_found), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a one-pointer event with equal down and event times at (x, y) and dispatches it
     * straight to the view.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void cropFrameFollowsTheDragAndMosaicPaintsThePicture() throws Exception {
        host.setContentView(R.layout.durec_picture_edit);
        MosaicView mosaic = (MosaicView) host.findViewById(R.id.durec_picture_mosaic_view);
        CropImageView crop = (CropImageView) host.findViewById(R.id.durec_picture_crop_view);
        mosaic.setSrcPath(picture);
        idle();
        // the picture is fitted into the view, whole and centred
        Rect shown = mosaic.getImageDisplayRect();
        assertEquals(mosaic.getWidth(), shown.width());
        assertEquals(shown.width() / 2, shown.height(), 1);
        assertEquals(mosaic.getHeight() / 2, shown.centerY(), 1);

        // crop mode, as the editor sets it up: the frame covers the shown picture
        crop.setVisibility(View.VISIBLE);
        idle();
        crop.setMosaicView(mosaic);
        CropController controller = new CropController(crop);
        // The view's bounds and the shown picture rect go in, so the crop frame starts over the
        // whole picture.
        controller.setup(new Rect(0, 0, mosaic.getWidth(), mosaic.getHeight()), new RectF(shown), false);
        crop.setCropper(controller);
        // Dragging from the middle of the right edge 50 px left moves only that edge: the crop
        // rect keeps left, top and bottom and gets right = shown.right - 50.
        touch(crop, MotionEvent.ACTION_DOWN, shown.right, shown.centerY());
        touch(crop, MotionEvent.ACTION_MOVE, shown.right - 50, shown.centerY());
        touch(crop, MotionEvent.ACTION_UP, shown.right - 50, shown.centerY());
        assertEquals(new Rect(shown.left, shown.top, shown.right - 50, shown.bottom), crop.getCropRect());
        assertTrue(crop.isCropDone());
        // Cropping alone does not mark the mosaic as edited.
        assertFalse(mosaic.isEdited());

        // mosaic mode: a stroke edits the picture, which keeps its size (this host's canvas draws
        // no pixels, so the blocks themselves are not checked)
        mosaic.setMode(MosaicView.MosaicMode.PATH);
        // One stroke from 5 px inside the left edge to 5 px inside the right edge.
        touch(mosaic, MotionEvent.ACTION_DOWN, shown.left + 5, shown.centerY());
        touch(mosaic, MotionEvent.ACTION_MOVE, shown.right - 5, shown.centerY());
        assertTrue(mosaic.isEdited());
        Bitmap edited = mosaic.getMosaicBitmap();
        // The edited bitmap keeps the source picture's 200×100 size, not the view's.
        assertEquals(200, edited.getWidth());
        assertEquals(100, edited.getHeight());
    }
}
