/*
 * Runs the GIF conversion from start to finish under Robolectric. A 3000 ms test clip gets a
 * 1000–2500 ms trim range, which GifConvertPreviewActivity.start turns into an intent, and the
 * preview activity is built from that intent. The test presses the save control and pumps the main
 * looper until the preview finishes. It then decodes the one file in the image directory with
 * Glide's GIF decoder to check its frame count, width and colour. Last, it checks that the next
 * started activity is the result screen and carries the GIF's path.
 */
package com.dravelor.recorder.screen.recorder.main.videos.gifconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.main.videos.DuVideoEditResultActivity;
import com.dravelor.recorder.screen.recorder.main.videos.TestVideos;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.preview.VideoEditPreviewPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The chosen range of a video, previewed, is converted into a GIF of its frames, which
 * the result screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GifConvertTest {

    @Test
    public void convertsTheChosenRangeIntoAGif() throws Exception {
        // Storage is reported as mounted before anything runs, so the external directories that
        // StoragePaths hands out can be used for the output.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, starting an activity that the manifest cannot resolve throws,
        // so the intents checked later must name real activities.
        shadowOf(app).checkActivities(true);
        // The clip's colour is the one the decoded frame's centre pixel must match at the end, and
        // its 3000 ms length holds the whole trim range.
        File video = TestVideos.make(app.getCacheDir(), "clip.mp4", 3000, (byte) 1, 0xff00ff00);
        // what GifConvertActivity hands its preview: the path and the chosen range
        EditData range = new EditData();
        range.path = video.getAbsolutePath();
        range.trimData = new EditData.TrimData();
        // The range spans 2500 − 1000 = 1500 ms, which at 10 frames a second gives the 15 frames
        // asserted after decoding.
        range.trimData.start = 1000;
        range.trimData.end = 2500;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The launch is only recorded on the host's shadow, so the intent can be taken back and
        // used to build a real preview activity.
        GifConvertPreviewActivity.start(host, range, new String[0], 279);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        GifConvertPreviewActivity preview = Robolectric.buildActivity(GifConvertPreviewActivity.class, intent)
                .setup().get();
        // Idling runs the work the preview posted during setup, so the player has started before
        // isPlaying is asked.
        shadowOf(Looper.getMainLooper()).idle();
        VideoEditPreviewPlayer player = (VideoEditPreviewPlayer) preview.findViewById(R.id.durec_video_edit_preview_player);
        assertTrue(player.isPlaying());
        // it plays the chosen range
        assertTrue(player.getCurrentPosition() >= 1000 && player.getCurrentPosition() < 2500);

        // save: the top row's second view
        ViewGroup controller = (ViewGroup) player.getChildAt(1);
        ((ViewGroup) controller.getChildAt(0)).getChildAt(1).performClick();
        // Saving finishes off the main thread. The loop polls for up to 500 × 10 ms = 5 s and
        // idles the looper each time, so the posted finish call can run.
        for (int i = 0; i < 500 && !preview.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(preview.isFinishing());
        // RESULT_OK shows the preview set a successful result before finishing, not just closed.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        // Exactly one file must be in the image directory. If the directory does not exist,
        // listFiles returns null and the length check throws.
        File[] gifs = new File(StoragePaths.getImageDir()).listFiles();
        assertEquals(1, gifs.length);
        // handed to the media store as a GIF
        assertEquals(Collections.singleton("image/gif"), ShadowMediaScannerConnection.getSavedMimeTypes());
        // The decoder gets a no-op bitmap pool and a fresh array pool. setData takes both the
        // parsed header and a buffer over the same file bytes.
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter(), new LruArrayPool()));
        decoder.setData(new GifHeaderParser().setData(Files.readAllBytes(gifs[0].toPath())).parseHeader(),
                ByteBuffer.wrap(Files.readAllBytes(gifs[0].toPath())));
        // 1.5 s at 10 frames a second, 320x240 frames of the video's colour
        assertEquals(15, decoder.getFrameCount());
        assertEquals(320, decoder.getWidth());
        // The decoder starts before the first frame, so advance has to run once before
        // getNextFrame returns frame 0.
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        // For the 320×240 frame, (160, 120) is the centre pixel. It should carry the clip's green.
        assertEquals(0xff00ff00, frame.getPixel(160, 120));

        // This is the activity the preview started on finishing, which is separate from the result
        // it set for its host.
        Intent result = shadowOf(preview).getNextStartedActivity();
        assertEquals(DuVideoEditResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(gifs[0].getAbsolutePath(), result.getStringExtra("extra_video_path"));
        // The default of -1 makes a missing type extra fail the check, rather than pass as 0.
        assertEquals(4, result.getIntExtra("type", -1));
    }
}
