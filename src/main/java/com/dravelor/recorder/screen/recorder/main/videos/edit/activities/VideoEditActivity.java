/*
 * Opens the shared edit project for the video named in the intent, lists the edit screens and
 * starts the chosen one with the same path, so every screen edits the project EditProjectManager
 * holds. Save reads that project's EditData, turns it into merge tasks with buildTasks and hands
 * them to a VideoMerger. The merger's listener drives the progress overlay and, on success,
 * announces the new file and moves on to the result screen; the overlay's cancel button and
 * onDestroy cancel the merger.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.main.common.LiveRecordingManager;
import com.dravelor.recorder.screen.recorder.main.media.MediaValidator;
import com.dravelor.recorder.screen.recorder.main.videos.DuVideoEditResultActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditProjectManager;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.util.EditTimeUtils;
import com.dravelor.recorder.screen.recorder.main.videos.ui.VideoEditProgressView;
import com.dravelor.recorder.screen.recorder.media.VideoMerger;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The video editor: opens a project on the video of "extra_video_path", lists the edit screens,
 * each working on the project, and saves the edit into a new video. Saving cuts the kept ranges
 * (trim, removed middle), applies the speed clips and the rotation, with the progress shown, and
 * opens the result screen.
 */
public class VideoEditActivity extends BaseActivity {
    /**
     * Package prefix for SCREENS; the full class name is built as a string, so moving or renaming
     * an edit screen only fails when it is tapped, with ActivityNotFoundException from
     * startActivity.
     */
    private static final String EDIT = "com.dravelor.recorder.screen.recorder.main.videos.edit.activities.";
    /** Each edit screen: its label, its class and, for the trim screen, its mode. */
    static final int[] LABELS = {R.string.durec_edit_trim, R.string.durec_remove_middle, R.string.durec_edit_crop,
            R.string.durec_edit_rotate, R.string.durec_edit_speed, R.string.durec_edit_music,
            R.string.durec_edit_caption, R.string.durec_edit_picture, R.string.durec_edit_background,
            R.string.durec_edit_intro_outro};
    /**
     * Indexed by list position, so it must keep the same length and order as LABELS; positions 0
     * and 1 open the same trim screen and differ only by the mode extra.
     */
    static final String[] SCREENS = {"trim.TrimVideoActivity", "trim.TrimVideoActivity", "crop.CropVideoActivity",
            "rotate.RotateVideoActivity", "speed.SpeedVideoActivity", "music.AddBGMusicActivity",
            "caption.AddCaptionActivity", "picture.AddPictureActivity", "bgpicture.AddBGPictureActivity",
            "inoutro.AddIntroOrOutroActivity"};

    private String videoPath;
    private VideoEditProgressView progressView;
    private VideoMerger merger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra(BaseVideoEditActivity.EXTRA_VIDEO_PATH);
        // An empty path or a file that no longer exists closes the screen before any project is
        // opened; the return is needed because finish() does not end onCreate.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            finish();
            return;
        }
        EditProjectManager.open(videoPath);

        FrameLayout root = new FrameLayout(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        ListView screens = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // Rows are added in LABELS order, which is what makes the click position a valid index
        // into SCREENS.
        for (int label : LABELS) {
            adapter.add(getString(label));
        }
        screens.setAdapter(adapter);
        screens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openScreen(position);
            }
        });
        content.addView(screens, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button save = new Button(this);
        save.setText(R.string.durec_edit_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        content.addView(save);
        root.addView(content);
        // Added after the content, so the FrameLayout draws it above the list and the button while
        // a save runs.
        progressView = new VideoEditProgressView(this);
        progressView.setVisibility(View.GONE);
        progressView.setProgressText(R.string.durec_share_saving);
        progressView.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (merger != null) {
                    merger.cancel();
                }
            }
        });
        root.addView(progressView);
        setContentView(root);
    }

    private void openScreen(int position) {
        Intent intent = new Intent().setClassName(this, EDIT + SCREENS[position]);
        intent.putExtra(BaseVideoEditActivity.EXTRA_VIDEO_PATH, videoPath);
        if (position <= 1) {
            // trim keeps the range (mode 1), remove-middle deletes it (mode 0)
            intent.putExtra("mode", position == 0 ? 1 : 0);
        }
        startActivity(intent);
    }

    /** The kept parts of the video as merge tasks, split where the speed changes. */
    static List<VideoMerger.MergeTask> buildTasks(String path, EditData data, long duration) {
        // Walks each kept range from its start and cuts a piece at the next speed-clip edge, so
        // each task lies wholly inside one clip or wholly outside all clips. Example: kept range
        // [0, 10000] and one clip at source times [3000, 6000] with speed 2 give tasks [0, 3000]
        // at 1, [3000, 6000] at 2 and [6000, 10000] at 1.
        List<VideoMerger.MergeTask> tasks = new ArrayList<>();
        // A missing rotation means 0 degrees, and every task gets the same rotation.
        int rotation = data.rotation != null ? data.rotation.degrees : 0;
        for (long[] range : EditTimeUtils.keptRanges(data, duration)) {
            long from = range[0];
            while (from < range[1]) {
                float speed = 1f;
                long to = range[1];
                if (data.speedData != null) {
                    for (EditData.SpeedClip clip : data.speedData.clips) {
                        // Clip bounds go through EditTimeUtils.toSourceTime before they are
                        // compared with the kept-range positions.
                        long clipStart = EditTimeUtils.toSourceTime(data, clip.startTime);
                        long clipEnd = EditTimeUtils.toSourceTime(data, clip.endTime);
                        // A clip covering from sets the speed and ends the piece at its end; a
                        // clip starting later only ends the piece before it. If several clips
                        // cover from, the last one in the list sets the speed while the piece ends
                        // at the nearest end.
                        if (clipStart <= from && from < clipEnd) {
                            speed = clip.speed;
                            to = Math.min(to, clipEnd);
                        } else if (clipStart > from) {
                            to = Math.min(to, clipStart);
                        }
                    }
                }
                // The flag after the first null is true only for pieces whose speed is not 1.
                tasks.add(new VideoMerger.MergeTask(path, from, to, speed, rotation, null, speed != 1f, null));
                // Every branch leaves to greater than from, so each pass moves forward and the
                // loop ends at range[1].
                from = to;
            }
        }
        return tasks;
    }

    private void save() {
        // Without an edit directory nothing is merged and the user only sees the not-found toast.
        String dir = StoragePaths.EditDirectory.getPath();
        if (dir == null) {
            ToastUtils.show(R.string.durec_video_not_found);
            return;
        }
        // The file name is the local time to the second plus "_edited.mp4"; Locale.US keeps the
        // digits ASCII whatever the device language.
        final String output = dir + File.separator
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_edited.mp4";
        EditData data = EditProjectManager.getEditData();
        List<VideoMerger.MergeTask> tasks = buildTasks(videoPath, data, FileUtils.getVideoDuration(videoPath));
        merger = new VideoMerger();
        merger.setListener(new VideoMerger.MergeListener() {
            @Override
            public void onStart() {
                progressView.show();
            }

            @Override
            public void onSuccess(String path, long duration) {
                // The new file's audio check goes with the announcement, then the result screen
                // opens and this editor closes.
                progressView.hide();
                boolean hasAudio = MediaValidator.hasAudio(path);
                LiveRecordingManager.notifyVideoCreated(getApplicationContext(), path, hasAudio, false);
                DuVideoEditResultActivity.start(VideoEditActivity.this, path, false, 0);
                finish();
            }

            @Override
            public void onCancel() {
                progressView.hide();
            }

            @Override
            public void onError(Exception e) {
                progressView.hide();
                ToastUtils.show(R.string.durec_merge_video_fail_by_not_available);
            }

            @Override
            public void onProgress(int percent) {
                progressView.setProgress(percent);
            }
        });
        // A return of 1 from start shows the not-found toast; other return values are not checked
        // here.
        if (merger.start(output, tasks) == 1) {
            ToastUtils.show(R.string.durec_video_not_found);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (merger != null) {
            merger.cancel();
        }
    }

    @Override
    public String getPageName() {
        return "VideoEditActivity";
    }
}
