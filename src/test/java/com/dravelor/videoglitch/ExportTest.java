/*
 * Tests FinishActivity, the page that follows a save. The first test gives a clip a sound track in
 * Robolectric's extractor, presses Next on the cut screen and builds FinishActivity from the
 * intent it starts. It watches the export through the muxer track count, then cancels from the
 * back dialog. The second test points a save at an output folder that cannot be made and expects
 * the permission dialog, which leads to MainActivity. The third test opens the page on a file that
 * already exists and checks share, the missing WhatsApp toast, and that a second play closes the
 * first player without the new one closing.
 */
package com.dravelor.videoglitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.MainActivity;
import com.dravelor.recorder.audio.videoeditor.srvideoplay.FullScreenActivity;
import com.dravelor.videocore.bean.CutInfo;
import com.dravelor.videoglitch.edit.bean.VideoBean;
import com.dravelor.videoglitch.edit.save.SaveBean;
import com.dravelor.videoglitch.edit.save.SaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.StorageUtils;

/**
 * Saving: the result page follows the export of the edited video (the cut screen's Next), offers
 * play and share once the file is there, and a save that can't write its file asks for the
 * storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /** Tracks added to all muxers so far (Robolectric's muxer counts them per muxer). */
    private static int muxerTracks() {
        // Reads Robolectric's private static map of next track index per muxer through reflection,
        // under the field name "nextTrackIndices". Summing it gives all tracks added so far.
        java.util.Map<Long, java.util.concurrent.atomic.AtomicInteger> tracks =
                ReflectionHelpers.getStaticField(ShadowMediaMuxer.class, "nextTrackIndices");
        return tracks.values().stream().mapToInt(java.util.concurrent.atomic.AtomicInteger::get).sum();
    }

    @Test
    public void resultPageFollowsTheExportOfTheEditedVideo() throws Exception {
        File video = TestVideos.video(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 3000);
        // the clip has sound
        MediaFormat sound = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        sound.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), sound, new byte[64]);
        // The map is static and keeps counts from earlier muxers, so only the rise after this
        // baseline belongs to this test.
        int tracksBefore = muxerTracks();
        CutActivity cut = CutScreenTest.open(video, 3000);
        ShadowStatFs.registerStats(StorageUtils.getSavePath(), 1 << 20, 1 << 20, 1 << 20);
        cut.findViewById(R.id.next).performClick();
        Intent intent = shadowOf(cut).getNextStartedActivity();
        SaveBean bean = intent.getParcelableExtra("KeuBzAo9");

        // The page is built from the exact intent the cut screen started, so it gets the same
        // SaveBean and id.
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, finish.findViewById(R.id.saving_mask).getVisibility());
        assertTrue(SaveManager.getInstance().isSaving(bean.id));
        // The export opened the output file with the muxer, added the sound track before any
        // frame is encoded and is drawing the frames; on this host no decoded frame reaches the
        // renderer (README), so the save stays running.
        TestVideos.waitFor(() -> muxerTracks() > tracksBefore);
        assertTrue(new File(bean.path).exists());
        // Exactly one new track, the sound, is in the muxer. No video track has been added yet.
        assertEquals(1, muxerTracks() - tracksBefore);
        assertFalse(finish.isFinishing());
        // Play stays hidden while the save is running.
        assertEquals(View.GONE, finish.findViewById(R.id.btn_play).getVisibility());

        // Back while saving offers to cancel; yes stops the save and closes the page.
        finish.findViewById(R.id.back).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SaveManager.getInstance().isSaving(bean.id));
        assertTrue(finish.isFinishing());
    }

    @Test
    public void saveThatCannotWriteItsFileAsksForTheStoragePermission() throws Exception {
        File video = TestVideos.video(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 3000);
        // The minimum edits for a save: a cut spanning the whole 3000 ms and the test video's
        // size.
        VideoBean edits = new VideoBean();
        CutInfo cut = new CutInfo();
        cut.setTotalDuration(3000);
        cut.setEnd(3000);
        edits.setCutInfo(cut);
        edits.setWidth(TestVideos.WIDTH);
        edits.setHeight(TestVideos.HEIGHT);
        // The output's folder would be inside a file: it can't be made.
        SaveBean bean = new SaveBean(42L, new String[]{video.getPath()}, edits, true,
                new File(video, "Edits/out.mp4").getPath(), null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishActivity.class).putExtra("KeuBzAo9", bean);

        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, intent).setup().get();
        // The failure reaches the page asynchronously, so the test waits until a dialog exists.
        TestVideos.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(finish.getString(R.string.request_permission_tip), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog starts MainActivity and closes the page.
        assertEquals(MainActivity.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
        assertTrue(finish.isFinishing());
    }

    @Test
    public void savedVideoOffersPlayAndShare() throws Exception {
        // The output already exists at the save path, so the page opens straight into its finished
        // state.
        File saved = TestVideos.video(new File(StorageUtils.getSavePath(), "Edit_saved.mp4"), 3000);
        VideoBean edits = new VideoBean();
        edits.setCutInfo(new CutInfo());
        SaveBean bean = new SaveBean(7L, new String[]{saved.getPath()}, edits, false, saved.getPath(), null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishActivity.class).putExtra("KeuBzAo9", bean);
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, intent).setup().get();
        assertEquals(View.GONE, finish.findViewById(R.id.saving_mask).getVisibility());
        assertEquals(View.VISIBLE, finish.findViewById(R.id.btn_play).getVisibility());

        // The share button starts a chooser. The actual ACTION_SEND intent is inside it under
        // EXTRA_INTENT.
        finish.findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(finish).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Edit_saved.mp4"));

        finish.findViewById(R.id.share_whatsapp).performClick();
        // WhatsApp is not installed on this host, so its share button shows the "not installed"
        // toast naming it.
        assertEquals(finish.getString(R.string.app_not_installed_title, "WhatsApp"), ShadowToast.getTextOfLatestToast());

        finish.findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(finish).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), play.getComponent().getClassName());
        // The player takes its path from a static field, not from the intent.
        assertEquals(saved.getPath(), FullScreenActivity.videoPath);

        // Playing again closes the open player; when it is destroyed, the new one stays open.
        ActivityController<FullScreenActivity> first = Robolectric.buildActivity(FullScreenActivity.class, play).setup();
        finish.findViewById(R.id.btn_play).performClick();
        Intent again = shadowOf(finish).getNextStartedActivity();
        // Pressing play again can start other activities first. The loop skips them until it finds
        // the FullScreenActivity intent.
        while (!FullScreenActivity.class.getName().equals(again.getComponent().getClassName())) {
            again = shadowOf(finish).getNextStartedActivity();
        }
        FullScreenActivity second = Robolectric.buildActivity(FullScreenActivity.class, again).setup().get();
        // The second play has closed the first player.
        assertTrue(first.get().isFinishing());
        // Destroying the first player must not close the second, even though they share the static
        // path field.
        first.pause().stop().destroy();
        assertFalse("the new player stays open", second.isFinishing());
    }
}
