/*
 * Drives PickerActivity under Robolectric with media files that TestVideos writes to the emulated
 * external storage. The list fills from work that lands on the main looper, so each test first
 * calls TestVideos.waitFor until the adapter has items. It then calls names() to lay out the
 * RecyclerView, because rows exist as child views only after layout. Last, it clicks rows and
 * buttons and checks the intent the picker started or the result it set.
 */
package com.dravelor.videoglitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.videoglitch.picker.PickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The picker, opened as the edit menu's "edit video" entry opens it: it lists the videos found on
 * the device, filters them by the typed text, and hands the chosen one to the cut screen; opened
 * by the music tool, it lists the songs and returns the chosen one.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /**
     * Extras YilIilI=1 and x3saYvD2=true open the video list. Setting beach.mp4's time a minute
     * back makes party.mp4 the newer file, and the first assertion expects it first.
     */
    @Test
    public void listsFiltersAndPassesTheChosenVideoToTheCutScreen() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File beach = TestVideos.video(new File(storage, "DCIM/Camera/beach.mp4"), 4000);
        TestVideos.video(new File(storage, "Movies/party.mp4"), 6000);
        // This file sits under a folder whose name starts with a dot. The list of two names
        // expected at 52 shows that it is left out.
        TestVideos.video(new File(storage, "Movies/.hidden/skip.mp4"), 1000);
        beach.setLastModified(System.currentTimeMillis() - 60_000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickerActivity.class)
                .putExtra("YilIilI", 1).putExtra("x3saYvD2", true);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.video_recycler_view);
        TestVideos.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("party.mp4", "beach.mp4"), names(list));
        // The 6000 ms passed to TestVideos.video shows as minutes and seconds: 6 s gives "00:06".
        assertEquals("00:06", ((TextView) list.getChildAt(0).findViewById(R.id.duration)).getText().toString());

        // The search field is used only after the search button is clicked. Typed in upper case,
        // "BEA" still keeps beach.mp4, so the filter ignores case.
        picker.findViewById(R.id.btn_search).performClick();
        ((EditText) picker.findViewById(R.id.search_edit_text)).setText("BEA");
        assertEquals(Arrays.asList("beach.mp4"), names(list));

        // Clicking the row selects it, and "next" then hands it on. The picker finishes after work
        // that lands on the main looper, so the test polls isFinishing instead of checking at
        // once.
        list.getChildAt(0).performClick();
        picker.findViewById(R.id.next).performClick();
        TestVideos.waitFor(() -> picker.isFinishing());
        Intent cut = shadowOf(picker).getNextStartedActivity();
        assertNotNull(cut);
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        // The cut screen gets lists: the path under MAsrEyPR and, under p2D6pWz4, the 4000 that
        // TestVideos.video was given for the length.
        assertEquals(Arrays.asList(beach.getPath()), cut.getStringArrayListExtra("MAsrEyPR"));
        assertEquals(Arrays.asList(4000), cut.getIntegerArrayListExtra("p2D6pWz4"));
    }

    /**
     * With YilIilI=3 only the mp3 is listed; the mp4 next to it is not.
     */
    @Test
    public void audioPickerReturnsTheChosenSongToTheMusicTool() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File song = TestVideos.video(new File(storage, "Music/song.mp3"), 20000);
        TestVideos.video(new File(storage, "Movies/party.mp4"), 6000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickerActivity.class).putExtra("YilIilI", 3);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.video_recycler_view);
        TestVideos.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("song.mp3"), names(list));

        // The row's R.id.right view, not the row itself, returns the song: the result is RESULT_OK
        // with the file's Uri, and the picker finishes.
        list.getChildAt(0).findViewById(R.id.right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.fromFile(song), shadowOf(picker).getResultIntent().getData());
        assertTrue(picker.isFinishing());
    }

    /**
     * Rows are read only after layout, because a RecyclerView has no child views before it.
     * measure(0, 0) passes an UNSPECIFIED spec of size 0, and the layout box is 1080x1920. Only
     * the rows that fit in that box are read.
     */
    private static List<String> names(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /**
     * The chosen file is deleted before the first "next". waitFor(() -> false) then runs all 300
     * rounds, about 3 s, so that attempt settles. The file is written again at the same path with
     * the same length, and a second "next" must still open the cut screen.
     */
    @Test
    public void nextOpensTheCutScreenAfterTheChosenVideoWasMissingOnce() throws Exception {
        File party = TestVideos.video(new File(Environment.getExternalStorageDirectory(), "Movies/party.mp4"), 6000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickerActivity.class)
                .putExtra("YilIilI", 1).putExtra("x3saYvD2", true);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.video_recycler_view);
        TestVideos.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Called only for its layout, so that getChildAt(0) below has a row to click.
        names(list);
        list.getChildAt(0).performClick();

        assertTrue(party.delete());
        picker.findViewById(R.id.next).performClick();
        TestVideos.waitFor(() -> false);
        TestVideos.video(party, 6000);
        picker.findViewById(R.id.next).performClick();
        TestVideos.waitFor(() -> picker.isFinishing());
        assertEquals(CutActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
