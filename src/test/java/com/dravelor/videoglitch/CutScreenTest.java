/*
 * Drives CutActivity from the intent the picker would send, using videos made on the shared
 * external storage. Helpers open the screen, pick the shown tool panel's views by id (the panels
 * reuse ids), drag across views, and confirm a tool. The main test applies trim, speed, ratio,
 * crop, rotation, music and text in turn, presses Next, and reads the SaveBean handed to
 * FinishActivity. It cancels that save in SaveManager so later tests start without a running
 * export. Other tests cover a free crop drag, rebuilding the music panel after recreation, and an
 * intent with no path that closes the screen.
 */
package com.dravelor.videoglitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.edit.addtext.TextItemData;
import com.dravelor.recorder.audio.videoeditor.edit.addtext.pg.TextOverlay;
import com.dravelor.videoglitch.edit.bean.VideoBean;
import com.dravelor.videoglitch.edit.save.SaveBean;
import com.dravelor.videoglitch.edit.save.SaveManager;
import com.dravelor.videoglitch.edit.widget.VideoCutSeekBar;
import com.dravelor.videoglitch.picker.PickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.StorageUtils;

/**
 * The cut screen, opened with the intent the picker sends, on a video made here: each tool of its
 * edit bar changes the video, and Next hands the edits to the save and the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class CutScreenTest {

    /**
     * Builds and sets up the screen, then idles the main looper so the work posted during setup,
     * such as loading the video, runs before the caller looks at views.
     */
    static CutActivity open(File video, long durationMs) {
        CutActivity cut = start(video, durationMs).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return cut;
    }

    private static ActivityController<CutActivity> start(File video, long durationMs) {
        // The extras use the screen's own keys: a byte, a one-item list of paths and a one-item
        // list of durations. The duration is narrowed to int, which holds up to about 24.8 days of
        // milliseconds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putExtra("aTSv8iGm", (byte) 1)
                .putExtra("MAsrEyPR", new ArrayList<>(Arrays.asList(video.getPath())))
                .putExtra("p2D6pWz4", new ArrayList<>(Arrays.asList((int) durationMs)));
        return Robolectric.buildActivity(CutActivity.class, intent).setup();
    }

    /** Music: the audio picker is asked for a file; its start is picked in the crop dialog. */
    private static void addMusic(CutActivity cut, File song) {
        // Opening the music tool shows its panel. add_music is then looked up only among visible
        // views, because hidden panels can hold the same id.
        cut.findViewById(R.id.btn_music).performClick();
        visible(cut.findViewById(android.support.design.R.id.container), R.id.add_music).get(0).performClick();
        Intent pick = shadowOf(cut).getNextStartedActivityForResult().intent;
        assertEquals(PickerActivity.class.getName(), pick.getComponent().getClassName());
        // The request to the picker must carry 3 under that key, which sets it apart from other
        // picker requests.
        assertEquals(3, pick.getIntExtra("YilIilI", 0));
        // Feeding back the song's file URI acts as if the user had picked it, which opens the crop
        // dialog.
        shadowOf(cut).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        AlertDialog crop = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the dialog keeps the chosen start. The idle then lets the screen apply the
        // music before the tool is confirmed.
        crop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        confirmTool(cut);
    }

    /**
     * Sends down, one move and up with the same timestamp at a fixed y of 10. The view therefore
     * sees a single jump from fromX to toX.
     */
    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /** The item at position of a tool's horizontal list, laid out. */
    private static View item(Activity activity, int listId, int position) {
        // The loop keeps the last visible list with the id. If none is shown, list stays null and
        // measure throws.
        RecyclerView list = null;
        for (View v : visible(activity.findViewById(android.support.design.R.id.container), listId)) {
            list = (RecyclerView) v;
        }
        // measure(0, 0) is an unspecified size both ways. The 2000×100 layout then creates and
        // places children, so getChildAt(position) returns a real item.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 100);
        return list.getChildAt(position);
    }

    /** The views with the id inside the shown tool (each tool's panel reuses the ids). */
    private static List<View> visible(View root, int id) {
        // Searches depth first. A view that is not VISIBLE ends the search for its whole subtree,
        // itself included, so views in hidden panels are never returned.
        List<View> found = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(visible(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    static void confirmTool(Activity activity) {
        // Clicks the first visible confirm button and idles, so the tool's changes are applied
        // before the next step.
        visible(activity.findViewById(android.support.design.R.id.container), R.id.confirm_iv).get(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void editsTheVideoWithEachToolAndSavesThem() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File video = TestVideos.video(new File(storage, "Movies/clip.mp4"), 8000);
        File song = TestVideos.video(new File(storage, "Music/song.mp3"), 20000);
        CutActivity cut = open(video, 8000);
        assertEquals(View.VISIBLE, cut.findViewById(R.id.next).getVisibility());
        SeekBar playBar = cut.findViewById(R.id.play_seek);
        // The play bar has one step per 100 ms: 8000 ms gives a max of 80.
        assertEquals(80, playBar.getMax());

        // Trim: the handles of the frame strip move the range to 2 s - 6 s.
        cut.findViewById(R.id.btn_trim).performClick();
        VideoCutSeekBar strip = cut.findViewById(R.id.cutSeekBar);
        // The strip is laid out 800 px wide, so each 200 px equals 2000 ms of the 8000 ms clip.
        // Dragging from 0 to 200 moves the start to 2 s, and dragging from 800 to 600 moves the
        // end to 6 s.
        strip.layout(0, 0, 800, 60);
        drag(strip, 0, 200);
        drag(strip, 800, 600);
        confirmTool(cut);
        // The kept 4000 ms gives a play bar max of 40 and an end time of "00:04.0".
        assertEquals(40, playBar.getMax());
        assertEquals("00:04.0", ((TextView) cut.findViewById(R.id.play_progress_end_text)).getText().toString());

        // Speed 1.5x, ratio 1:1.
        cut.findViewById(R.id.btn_speed).performClick();
        ((SeekBar) visible(cut.findViewById(android.support.design.R.id.container), R.id.speed_bar).get(0)).setProgress(100);
        confirmTool(cut);
        cut.findViewById(R.id.btn_ratio).performClick();
        // The second item of the ratio list is the one saved as ratio 1.
        item(cut, R.id.ratioLayout, 1).performClick();
        confirmTool(cut);

        // Crop: the 4:3 frame cut to a centred square; then a quarter turn.
        cut.findViewById(R.id.btn_crop).performClick();
        // The crop tool's second item is a square. For a 4:3 frame, a square as tall as the frame
        // is 3/4 of its width, leaving 0.125 on each side, which is the crop rect asserted below.
        item(cut, R.id.ratioLayout, 1).performClick();
        confirmTool(cut);
        // One press of rotate gives the 90 degrees asserted below.
        cut.findViewById(R.id.btn_rotate).performClick();

        addMusic(cut, song);

        // Text: "Hello" added at the start of the kept range.
        cut.findViewById(R.id.btn_text).performClick();
        visible(cut.findViewById(android.support.design.R.id.container), R.id.add_text_iv).get(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // a layout before the keyboard is up
        ((EditText) cut.findViewById(R.id.text_input)).setText("Hello");
        cut.findViewById(R.id.text_ok).performClick();
        confirmTool(cut);
        // The overlay keeps one item for the text just confirmed. Its tag holds the timing data
        // that gets saved.
        List<TextOverlay> texts = cut.getTextEditor().getOverlayView().getTextItems();
        assertEquals(1, texts.size());
        assertEquals("Hello", texts.get(0).getText());
        assertEquals(0, ((TextItemData) texts.get(0).getTag()).startMs);

        // Next: the edits go to the save and the result page.
        ShadowStatFs.registerStats(StorageUtils.getSavePath(), 1 << 20, 1 << 20, 1 << 20);
        cut.findViewById(R.id.next).performClick();
        Intent finish = shadowOf(cut).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        // The edits travel to FinishActivity as a parcelable SaveBean under the screen's own key.
        SaveBean bean = finish.getParcelableExtra("KeuBzAo9");
        VideoBean edits = bean.videoBean;
        assertEquals(Arrays.asList(video.getPath()), Arrays.asList(bean.paths));
        // The drag traced above gives a start of 2000 and an end of 6000 ms.
        assertEquals(2000, edits.getCutInfo().getStart());
        assertEquals(6000, edits.getCutInfo().getEnd());
        assertEquals(1.5f, edits.getSpeed(), 0.001f);
        assertEquals(1, edits.getRatio());
        assertEquals(90, edits.getRotation());
        assertEquals(new RectF(0.125f, 0f, 0.875f, 1f), edits.getCropRect());
        assertEquals(song.getPath(), edits.getAudio().getPath());
        assertTrue(bean.watermark);
        // The output path lies under the save folder that StorageUtils reports.
        assertTrue(bean.path.startsWith(StorageUtils.getSavePath()));
        // The export can't finish on this host (README); stop it for the tests after this one.
        SaveManager.getInstance().cancel(bean);
    }

    @Test
    public void cropKeepsAFreeSelectionDraggedOnTheFrame() throws Exception {
        // A fresh 3000 ms clip with no earlier edits, so the crop starts from the full frame.
        File video = TestVideos.video(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 3000);
        CutActivity cut = open(video, 3000);
        cut.findViewById(R.id.btn_crop).performClick();
        ViewGroup playerParent = cut.findViewById(R.id.playerParent);
        // The crop overlay is the last child added to the player's parent. It is laid out at the
        // frame's size so touch positions map onto the frame.
        View cropView = playerParent.getChildAt(playerParent.getChildCount() - 1);
        cropView.layout(0, 0, TestVideos.WIDTH, TestVideos.HEIGHT);
        // The right edge's handle dragged a quarter of the frame to the left.
        long now = SystemClock.uptimeMillis();
        // A touch at x 300 grabs the right edge's handle. Moving it 80 px left, a quarter of the
        // frame, brings the right edge to 0.75.
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 120, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 220, 120, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 220, 120, 0));
        confirmTool(cut);

        ShadowStatFs.registerStats(StorageUtils.getSavePath(), 1 << 20, 1 << 20, 1 << 20);
        cut.findViewById(R.id.next).performClick();
        SaveBean bean = shadowOf(cut).getNextStartedActivity().getParcelableExtra("KeuBzAo9");
        // The save is cancelled before the assertion, so a failed check still leaves no running
        // export for later tests.
        SaveManager.getInstance().cancel(bean);
        assertEquals(new RectF(0f, 0f, 0.75f, 1f), bean.videoBean.getCropRect());
    }

    @Test
    public void musicPanelOpenedAgainOffersToEditTheChosenSong() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File song = TestVideos.video(new File(storage, "Music/song.mp3"), 20000);
        // The controller is kept, not just the activity, so the screen can be recreated after the
        // music is added.
        ActivityController<CutActivity> screen = start(TestVideos.video(new File(storage, "Movies/clip.mp4"), 8000), 8000);
        addMusic(screen.get(), song);
        // Turning the device builds the panel again from the edits.
        CutActivity cut = screen.recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        cut.findViewById(R.id.btn_music).performClick();
        // After recreation, the music panel shows exactly one edit button for the song already
        // chosen.
        assertEquals(1, visible(cut.findViewById(android.support.design.R.id.container), R.id.edit_music).size());
    }

    @Test
    public void aVideoWithNoPathClosesTheScreen() {
        // The intent carries only a content URI and none of the path or duration extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .setData(Uri.parse("content://media/external/video/media/1"));
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        assertTrue("closed with the open-failed hint", cut.isFinishing());
    }
}
