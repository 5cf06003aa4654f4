package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.picture.picker.MediaStoreFiles;
import com.dravelor.recorder.screen.recorder.main.player.audio.AudioPlayer;
import com.dravelor.recorder.screen.recorder.main.shortcut.VideoEdit2Activity;
import com.dravelor.recorder.screen.recorder.main.videos.TestVideos;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.trim.TrimEditHelper;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.BackgroundMusicPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The music screen: opened from the editor it stops at the edit player's hidden resource
 * (VideoEditPlayer.java:38). What it rests on runs on a real one-second WAV file: the music
 * player plays each track's part at its place in the video, with its volume and repeat, and the
 * edit dialogs give the part, the volumes and the repeat the screen stores in EditData.
 */
@RunWith(RobolectricTestRunner.class)
public class AddBGMusicTest {
    private Application app;
    private String music;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        music = MediaStoreFiles.audio(new File(app.getExternalFilesDir(null), "Music"), "song.wav", "Song");
        // the device's parser: the file holds one second of sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void editorOpensTheMusicScreenWhichStopsAtTheEditPlayer() throws Exception {
        shadowOf(app).checkActivities(true);
        File video = TestVideos.make(app.getCacheDir(), "rec.mp4", 4000);
        Intent edit = new Intent(app, VideoEdit2Activity.class).putExtra("extra_video_path", video.getAbsolutePath());
        VideoEdit2Activity editor = Robolectric.buildActivity(VideoEdit2Activity.class, edit).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        ListView screens = (ListView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        screens.performItemClick(null, 5, 5);
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(AddBGMusicActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), open.getStringExtra("extra_video_path"));
        try {
            Robolectric.buildActivity(AddBGMusicActivity.class, open).setup();
            throw new AssertionError("the music screen opened");
        } catch (Resources.NotFoundException expected) {
            assertTrue(Arrays.toString(expected.getStackTrace()).contains("VideoEditPlayer.onCreateController"));
        }
    }

    private EditData.MusicItem track(long start, long end, long videoStart, long videoEnd, float volume, boolean loop) {
        EditData.MusicItem item = new EditData.MusicItem();
        item.path = music;
        item.startTime = start;
        item.endTime = end;
        item.videoStartTime = videoStart;
        item.videoEndTime = videoEnd;
        item.volume = volume;
        item.loop = loop;
        return item;
    }

    @Test
    public void musicPlaysItsPartAtItsPlaceInTheVideo() {
        // 3 s to 5 s of the video are cut out; the track covers 2 s to 8 s and repeats its 200-800 ms part
        EditData data = new EditData();
        data.removeMidData = new EditData.RemoveMidData();
        data.removeMidData.start = 3000;
        data.removeMidData.end = 5000;
        EditData.MusicItem looped = track(200, 800, 2000, 8000, 0.4f, true);
        BackgroundMusicPlayer bgm = new BackgroundMusicPlayer();
        bgm.setEditData(data);
        bgm.setMusicItems(new ArrayList<>(Arrays.asList(looped)));

        // at 5.5 s the track has played 1.5 s of the edited video: twice its 600 ms part and 300 ms
        bgm.playAt(5500);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertEquals(500, player.getCurrentPosition());
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0);
        // before the track, nothing plays; without repeat it is silent after its part
        bgm.playAt(1000);
        assertFalse(player.isPlaying());
        looped.loop = false;
        bgm.playAt(5500);
        assertFalse(player.isPlaying());

        // a file that can't be played is reported
        List<Exception> errors = new ArrayList<>();
        EditData.MusicItem broken = track(0, 500, 0, 1000, 1, false);
        broken.path = new File(app.getCacheDir(), "missing.mp3").getPath();
        bgm.setMusicItems(Arrays.asList(broken));
        bgm.setOnErrorListener((AudioPlayer p, Exception e) -> errors.add(e));
        bgm.playAt(100);
        assertEquals(1, errors.size());

        // a new cut drops the tracks outside it and clips those crossing it
        data.musicInfo = new EditData.MusicInfo();
        data.musicInfo.items.add(looped);
        TrimEditHelper.applyTrim(data, 0, 6000);
        assertEquals(6000, looped.videoEndTime);
        assertEquals(200, looped.startTime);
    }

    @Test
    public void dialogsGiveThePartTheVolumesAndTheRepeat() {
        EditData.MusicItem item = track(0, 1000, 0, 4000, 1, false);
        List<Object> got = new ArrayList<>();
        MusicEditDialog.OnMusicEditListener listener = new MusicEditDialog.OnMusicEditListener() {
                    @Override
                    public void onChanged(float volume, float musicVolume, boolean repeat, Pair<Integer, Integer> progress) {
                        got.addAll(Arrays.asList(volume, musicVolume, repeat, progress.first, progress.second));
                    }

                    @Override
                    public void onLoopChanged(boolean loop) {
                        got.add("loop " + loop);
                    }

                    @Override
                    public void onRemove() {
                        got.add("removed");
                    }
                };
        MusicEditDialog dialog = new MusicEditDialog(app, null, 1, null, true, 4000, item, listener);
        dialog.show();
        // the chosen part plays while the dialog is open, at the music's volume
        dialog.startBar.setProgress(2);
        dialog.endBar.setProgress(8);
        dialog.musicVolumeBar.setProgress(50);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer preview = players.get(0);
        assertTrue(preview.isPlaying());
        assertEquals(200, preview.getCurrentPosition());
        assertEquals(0.5f, shadowOf(preview).getLeftVolume(), 0);
        // it stops at the part's end, or with repeat starts the part again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(preview.isPlaying());
        dialog.repeatBox.setChecked(true);
        dialog.startBar.setProgress(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(preview.isPlaying());
        assertEquals(500, preview.getCurrentPosition());
        dialog.videoVolumeBar.setProgress(30);
        dialog.stopPreview();
        assertFalse(preview.isPlaying());
        dialog.findViewById(R.id.durec_custom_dialog_positive).performClick();
        assertEquals(Arrays.asList("loop true", 0.3f, 0.5f, true, 300, 800), got);
        assertFalse(dialog.isShowing());

        // a music file that can't be played is handed back as removed
        item.path = new File(app.getCacheDir(), "missing.mp3").getPath();
        got.clear();
        MusicEditDialog unplayable = new MusicEditDialog(app, null, 1, null, false, 4000, item, listener);
        unplayable.show();
        assertEquals(Arrays.asList("removed"), got);
        assertFalse(unplayable.isShowing());

        // the video's own volume
        got.clear();
        VolumeDialog volume = new VolumeDialog(app, null, 1, new VolumeDialog.OnVolumeListener() {
            @Override
            public void onVolumeChanged(float volume) {
                got.add(volume);
            }

            @Override
            public void onVolumeConfirmed() {
                got.add("confirmed");
            }

            @Override
            public void onError() {
            }
        });
        volume.show();
        volume.volumeBar.setProgress(25);
        volume.findViewById(R.id.durec_custom_dialog_positive).performClick();
        assertEquals(Arrays.asList(0.25f, "confirmed"), got);
    }

    @Test
    public void repeatOfAnEmptyPartStopsThePreview() {
        MusicEditDialog dialog = new MusicEditDialog(app, null, 1, null, true, 4000, track(0, 1000, 0, 4000, 1, true), null);
        dialog.show();
        dialog.startBar.setProgress(3);
        dialog.endBar.setProgress(3);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(players.get(0).isPlaying());
    }
}
