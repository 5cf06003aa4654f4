/*
 * Checks the music picker the way the video editor opens it: open starts MusicPickerActivity for a
 * result from a plain host activity, then builds the picker from the captured intent. Tracks come
 * from WAV files seeded through MediaStoreFiles before open. idle gives loading time to fill the
 * first ViewPager page, the local list. The picked track is read back as a parcelable list under
 * SELECTED_MEDIAS. The online test uses the second page, local broadcasts and the static
 * musicSource field.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.picture.picker.model.PickedMediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The music picker lists the device's music and returns the tapped track. */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {
    private MusicPickerActivity picker;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreFiles.install();
    }

    /** Opens the picker with the intent the video editor's music step sends. */
    private void open() {
        AppCompatActivity editor = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // CLEAR_TOP is carried so the picker is built from the same intent the editor sends.
        Intent intent = new Intent(editor, MusicPickerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        editor.startActivityForResult(intent, 1);
        picker = Robolectric.buildActivity(MusicPickerActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void idle() throws InterruptedException {
        // 50 rounds of 10 ms, about half a second, each running the main looper's posted work.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void returnsTheTappedTrack() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // b is added first, so a is newer and sits at row 0, with b at row 1.
        String second = MediaStoreFiles.audio(music, "b.wav", "B song");
        MediaStoreFiles.audio(music, "a.wav", "A song");
        open();
        idle();

        ViewPager pager = (ViewPager) picker.findViewById(R.id.durec_view_pager);
        ListView local = (ListView) pager.getChildAt(0);
        assertEquals(2, local.getAdapter().getCount());
        // A row's text starts with the title, two spaces and the 1000 duration shown as 00:01.
        assertTrue(((TextView) local.getAdapter().getView(1, null, local)).getText().toString().startsWith("B song  00:01"));
        // A null view with position 1 picks b, the second row.
        local.performItemClick(null, 1, 1);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<PickedMediaItem> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("SELECTED_MEDIAS");
        assertEquals(second, picked.get(0).getPath());
    }

    @Test
    public void onlineTabShowsDownloadsAndTheTitleBroadcast() throws Exception {
        open();
        ViewPager pager = (ViewPager) picker.findViewById(R.id.durec_view_pager);
        pager.setCurrentItem(1);
        // musicSource is static, so the selected page is visible without an instance.
        assertEquals("online", MusicPickerActivity.musicSource);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(picker);
        // LocalBroadcastManager delivers on the main looper, so idle must run before the views
        // change.
        broadcasts.sendBroadcast(new Intent("com.dravelor.recorder.audio.videoeditor.action.MUSIC_DOWNLOAD_START"));
        broadcasts.sendBroadcast(new Intent("com.dravelor.recorder.audio.videoeditor.action.SET_TITLE")
                .putExtra(Intent.EXTRA_TITLE, "Downloading"));
        idle();
        ViewGroup online = (ViewGroup) pager.getChildAt(1);
        // The download start shows child 1 of the online page.
        assertEquals(View.VISIBLE, online.getChildAt(1).getVisibility());
        assertEquals("Downloading", ((TextView) picker.findViewById(R.id.durec_title)).getText().toString());
        broadcasts.sendBroadcast(new Intent("com.dravelor.recorder.audio.videoeditor.action.MUSIC_DOWNLOAD_END"));
        idle();
        // The download end hides it again with GONE.
        assertEquals(View.GONE, online.getChildAt(1).getVisibility());
        pager.setCurrentItem(0);
        // Returning to page 0 sets the static source back to local, so it does not leak into later
        // tests.
        assertEquals("local", MusicPickerActivity.musicSource);
    }

    @Test
    public void aRecreatedPickerStillReturnsTheTappedTrack() throws Exception {
        String song = MediaStoreFiles.audio(new File(Environment.getExternalStorageDirectory(), "Music"), "a.wav", "A song");
        // Built without the editor's intent and then recreated, so the recreated picker must load
        // and return tracks by itself.
        picker = Robolectric.buildActivity(MusicPickerActivity.class).setup().recreate().get();
        idle();
        ListView local = (ListView) ((ViewPager) picker.findViewById(R.id.durec_view_pager)).getChildAt(0);
        local.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        ArrayList<PickedMediaItem> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("SELECTED_MEDIAS");
        assertEquals(song, picked.get(0).getPath());
    }
}
