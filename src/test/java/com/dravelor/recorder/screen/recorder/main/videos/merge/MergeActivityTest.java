/*
 * Tests the video merge screen and the metadata box writer. The merge test makes two clips whose
 * samples are different bytes and launches MergeActivity with both. It lets the job run until a
 * NotFoundException raised inside MergeActivity ends it, then reads the single edited file to
 * check the first clip's samples come before the second's. A second test writes a metadata box
 * twice into a minimal MP4 and checks the box is replaced rather than added. A third test launches
 * the merge with a file that does not exist and expects the media picker instead of an output.
 */
package com.dravelor.recorder.screen.recorder.main.videos.merge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;

import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.VideoItem;
import com.dravelor.recorder.screen.recorder.main.videos.TestVideos;
import com.dravelor.recorder.screen.recorder.media.metadata.MediaMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** MergeActivity joins the picked videos, in order, into one file. */
@RunWith(RobolectricTestRunner.class)
public class MergeActivityTest {

    @Test
    public void joinsThePickedVideosInOrder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        // The two clips differ in sample byte (1 vs 2) and in colour, so the output's leading
        // bytes show which clip came first.
        File first = TestVideos.make(app.getCacheDir(), "first.mp4", 3000, (byte) 1, 0xffff0000);
        File second = TestVideos.make(app.getCacheDir(), "second.mp4", 2000, (byte) 2, 0xff0000ff);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MergeActivity.launch(host, new ArrayList<>(Arrays.asList(
                new VideoItem(first.getAbsolutePath()), new VideoItem(second.getAbsolutePath()))));
        ActivityController<MergeActivity> merge = Robolectric.buildActivity(MergeActivity.class,
                shadowOf(host).getNextStartedActivity());
        // The merge runs inside setup and 300 idles of 10 ms each (3 s). The exception that ends
        // it is caught and kept so its origin can be checked.
        Resources.NotFoundException stop = null;
        try {
            merge.setup();
            for (int i = 0; i < 300; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Resources.NotFoundException e) {
            stop = e;
        }
        // the success toast names a style as its text (a hidden resource): the job stops there
        assertNotNull(stop);
        // A trace frame containing "MergeActivity$" places the exception inside one of
        // MergeActivity's nested or anonymous classes, not in the test's own setup.
        assertTrue(Arrays.toString(stop.getStackTrace()).contains("MergeActivity$"));

        File[] outputs = new File(StoragePaths.EditDirectory.getPath()).listFiles();
        assertEquals(1, outputs.length);
        File output = outputs[0];
        // Merged output is named with the "_edited.mp4" suffix in the edit directory.
        assertTrue(output.getName().endsWith("_edited.mp4"));
        // this host's muxer writes the samples as they come: first's, then second's
        byte[] bytes = Files.readAllBytes(output.toPath());
        // The expected prefix is 64 bytes of 1 followed by 64 bytes of 2: the first clip's
        // samples, then the second's, starting at byte 0.
        byte[] expected = new byte[128];
        Arrays.fill(expected, 0, 64, (byte) 1);
        Arrays.fill(expected, 64, 128, (byte) 2);
        assertArrayEquals(expected, Arrays.copyOf(bytes, 128));
    }

    @Test
    public void metadataGoesInOneBoxAtTheEndOfTheFile() throws Exception {
        // The file holds only the two headers: a 16-byte ftyp (size, type, brand "isom", minor
        // version 0) and an 8-byte mdat with no payload.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "boxes.mp4");
        // an MP4's top-level boxes: ftyp (16 bytes) and an empty mdat (8 bytes)
        Files.write(video.toPath(), new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 0, 0,
                0, 0, 0, 8, 'm', 'd', 'a', 't'});
        // With no metadata box written yet, fromFile returns null.
        assertEquals(null, MediaMetadata.fromFile(video));
        MediaMetadata metadata = new MediaMetadata();
        metadata.setModifiedTime(1000L);
        MediaMetadata.write(video, metadata, false);
        // The length after the first write is the baseline. An equal length after the second write
        // means the box was rewritten in place.
        long length = video.length();
        metadata.setModifiedTime(2000L);
        MediaMetadata.write(video, metadata, false);
        // written again, it replaces the box instead of adding one
        assertEquals(length, video.length());
        assertEquals(2000L, MediaMetadata.fromFile(video).getModifiedTime());
        byte[] bytes = Files.readAllBytes(video.toPath());
        // Bytes 16–24 are still the mdat header, so the box was appended after mdat instead of
        // being inserted before it.
        assertArrayEquals(new byte[]{0, 0, 0, 8, 'm', 'd', 'a', 't'}, Arrays.copyOfRange(bytes, 16, 24));
    }

    @Test
    public void aMissingVideoReopensThePicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file is never created, so the only picked item points at nothing.
        File gone = new File(app.getCacheDir(), "gone.mp4");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MergeActivity.launch(host, new ArrayList<>(Arrays.asList(new VideoItem(gone.getAbsolutePath()))));
        MergeActivity activity = Robolectric.buildActivity(MergeActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The merge screen opens the media picker for a result instead of merging.
        assertEquals("com.dravelor.recorder.screen.recorder.main.picture.picker.MediaPickerActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // An empty edit directory shows nothing was written for the missing video.
        assertEquals(0, new File(StoragePaths.EditDirectory.getPath()).listFiles().length);
    }
}
