/*
 * Merges a list of picked videos into one MP4 while showing a progress screen. onCreate takes the
 * list from the intent, and loadVideos checks that all clips share one frame size; if not, a
 * dialog lets the user merge anyway or go back to the picker. startMerge builds one task per clip
 * and hands them to a VideoMerger whose listener updates progress and, on success, tags the
 * output, announces it and opens the result screen. Failures and a cancelled dialog reopen the
 * picker with request code 4, and onActivityResult either reloads with the new selection or
 * finishes.
 */
package com.dravelor.recorder.screen.recorder.main.videos.merge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import appstacks.message.R;

import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.config.attach.AttachReporter;
import com.dravelor.recorder.screen.recorder.main.media.MediaValidator;
import com.dravelor.recorder.screen.recorder.main.common.LiveRecordingManager;
import com.dravelor.recorder.screen.recorder.main.picture.picker.MediaPicker;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.VideoItem;
import com.dravelor.recorder.screen.recorder.main.videos.DuVideoEditResultActivity;
import com.dravelor.recorder.screen.recorder.main.videos.ui.VideoEditProgressView;
import com.dravelor.recorder.screen.recorder.media.VideoMerger;
import com.dravelor.recorder.screen.recorder.media.metadata.MediaMetadata;
import com.dravelor.recorder.screen.recorder.media.util.ExceptionUtil;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 视频拼接
 */
public class MergeActivity extends BaseActivity  {

    private VideoMerger merger;
    private VideoEditProgressView progressView;
    /**
     * The clips last passed to loadVideos; the picker is preselected with them and onSuccess
     * copies attach data from them.
     */
    private ArrayList<VideoItem> videoList;
    /**
     * The clips of the merge in progress, set by startMerge and used by onSuccess to tell whether
     * the output has audio.
     */
    private ArrayList<VideoItem> editVideos;
    /**
     * Set when the merger reports onStart; until then the failure and cancel timings report -1.
     */
    private long startTime = -1;

    public static void launch(Context context, ArrayList<VideoItem> paths) {
        Intent intent = new Intent(context, MergeActivity.class);
        intent.putParcelableArrayListExtra("extra_video_paths", paths);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A local that shadows the field; the field is only set when loadVideos runs. A missing or
        // empty list ends the activity at once.
        ArrayList<VideoItem> videoList = getIntent().getParcelableArrayListExtra("extra_video_paths");
        if (videoList == null || videoList.isEmpty()) {
            finish();
            return;
        }

        progressView = new VideoEditProgressView(this);
        setContentView(progressView);
        setupViews();
        loadVideos(videoList);
    }

    private void setupViews() {
        progressView.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (merger != null) {
                    merger.cancel();
                }

                reportEvent("save_video_cancel", null);
            }
        });
        progressView.setProgress(0);
        progressView.setProgressText(com.dravelor.recorder.audio.videoeditor.R.string.durec_share_saving);
    }

    private void loadVideos(ArrayList<VideoItem> paths) {
        // Keeps the progress screen hidden while the size check or dialog is pending; startMerge
        // shows it.
        progressView.hide();
        this.videoList = paths;

        if (hasMismatchedSizes(paths)) {
            showSizeWarning(paths);
        } else {
            startMerge(paths);
        }
    }

    private boolean hasMismatchedSizes(List<VideoItem> paths) {
        if (paths == null || paths.isEmpty()) {
            throw new IllegalArgumentException("path list is empty!");
        }

        boolean hasDifferent = false;
        int frameWidth = -1, frameHeight = -1;
        for (VideoItem path : paths) {
            int width = path.getWidth();
            int height = path.getHeight();

            // The first positive width and height become the reference, so leading zero or
            // negative sizes are skipped. Example: 0x0, 720x1280, 1080x1920 sets the reference to
            // 720x1280 at the second clip and stops at the third with a mismatch. A clip with a
            // non-positive size after the reference is set counts as a mismatch.
            if (frameWidth <= 0) {
                frameWidth = width;
            }
            if (frameHeight <= 0) {
                frameHeight = height;
            }

            if (frameWidth != width || frameHeight != height) {
                hasDifferent = true;
                break;
            }
        }

        return hasDifferent;
    }

    private void showSizeWarning(final ArrayList<VideoItem> paths) {
        View customView = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
        customView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_title).setVisibility(View.GONE);
        ((ImageView) customView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_icon))
                .setImageResource(com.dravelor.recorder.audio.videoeditor.R.drawable.durec_video_merge_size_different_dialog_icon);
        ((TextView) customView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_message))
                .setText(com.dravelor.recorder.audio.videoeditor.R.string.durec_video_size_different_dialog_msg);
        customView.setPadding(customView.getPaddingLeft(), 0, customView.getPaddingRight(), customView.getPaddingBottom());

        // Since the dialog is cancelable, back or an outside tap also runs the cancel listener,
        // which sends the user to the picker to change the selection; the positive button merges
        // the clips as they are.
        new CustomDialog.DialogBuilder(this)
                .setView(customView)
                .setCancelable(true)
                .setPositiveButton(R.style.TextAppearance_AppCompat_Headline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startMerge(paths);
                dialog.dismiss();

                reportEvent("merge_confirm", null);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                openPicker();
                reportEvent("merge_cancel", null);
            }
        }).show();

        reportEvent("merge_dialog_show", null);
    }

    private void startMerge(ArrayList<VideoItem> paths) {
        String outPath = buildOutputPath();
        if (outPath == null) {
            // Without an edit directory nothing is started, the progress screen stays hidden and
            // the activity stays open.
            ToastUtils.showMessage(R.style.Widget_AppCompat_ActionBar_TabView);
            return;
        }
        editVideos = paths;

        // One merger is kept across retries, so its listener is attached only once.
        if (merger == null) {
            merger = new VideoMerger();
            merger.setListener(mergeListener);
        }
        progressView.show();

        List<VideoMerger.MergeTask> tasks = new ArrayList<VideoMerger.MergeTask>(paths.size());
        for (VideoItem path : paths) {
            // One task per clip, in list order, carrying only its path and the same fixed
            // settings.
            VideoMerger.MergeTask task = new VideoMerger.MergeTask(path.getPath(), -1, -1,
                    1.0f, 0, null, false, null);
            tasks.add(task);
        }
        // Cleared so a failure before onStart reports -1 rather than a previous run's time.
        startTime = -1;

        int ret = merger.start(outPath, tasks);
        // 1 means an input file could not be found
        if (ret == 1) {
            handleError(new FileNotFoundException("File not found"));
        }
    }

    private String buildOutputPath() {
        String dir = StoragePaths.EditDirectory.getPath();
        if (dir == null) {
            return null;
        } else {
            // Names the output by the current local time to the second, as
            // yyyyMMdd_HHmmss_edited.mp4 in the edit directory; two merges within one second would
            // get the same name.
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
            return dir + File.separator + name + "_edited.mp4";
        }
    }

    /**
     * Picks the toast by exception type and sends unsupported-file and unrecognised errors to the
     * exception report. Every path then reopens the picker and logs the failure with the message,
     * or an empty string for a null exception, plus the elapsed time or -1 if the merge never
     * started.
     */
    private void handleError(Exception e) {
        if (e instanceof ExceptionUtil.UnsupportedFileException) {
            ToastUtils.show(getApplicationContext(),
                    com.dravelor.recorder.audio.videoeditor.R.string.durec_merge_video_fail_by_not_available);
            EventReporter.reportException("merge error: ", e);
        } else if (e instanceof ExceptionUtil.OutOfSpaceException) {
            ToastUtils.showMessage(R.style.Widget_AppCompat_ActionBar_TabView);
        } else if (e instanceof FileNotFoundException) {
            ToastUtils.show(getApplicationContext(),
                    com.dravelor.recorder.audio.videoeditor.R.string.durec_video_not_found);
        } else {
            ToastUtils.show(getApplicationContext(), R.style.Theme_AppCompat_Light_DarkActionBar);
            EventReporter.reportException("merge error: ", e);
        }
        openPicker();

        reportEventWithFlag("save_video_fail",
                e != null ? e.getMessage() : "", true);
        reportTiming("fail", startTime > 0 ? System.currentTimeMillis() - startTime : -1);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (merger != null) {
            // Stops a merge still running when the activity goes away.
            merger.cancel();
        }
    }

    /**
     * Writes the file's own last-modified time into its metadata. Errors are only printed, so a
     * failure here does not stop the success path.
     */
    private static void touchFile(String path) {
        File video = new File(path);
        MediaMetadata metadata = new MediaMetadata();
        metadata.setModifiedTime(video.lastModified());
        try {
            MediaMetadata.write(video, metadata, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPicker() {
        // Shows videos only, preselected with the current clips; request code 4 is what
        // onActivityResult looks for.
        MediaPicker.builder()
                .setImageEnabled(false)
                .setGifEnabled(false)
                .setTitle(R.style.Animation_AppCompat_DropDownUp)
                .setFeatureType(0)
                .setCameraEnabled(false)
                .setSelectedMedias(videoList)
                .start(this, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for code 4 with a non-empty selection restarts the flow; anything
        // else, including backing out of the picker, closes the activity.
        if (resultCode == RESULT_OK && requestCode == 4) {
            if (data != null) {
                ArrayList<VideoItem> result = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                if (result != null && result.size() > 0) {
                    loadVideos(result);
                    return;
                }
            }
        }
        finish();
    }

    private void reportEvent(String name, String flag) {
        // All events go under the merge_details category; this wrapper always passes false as the
        // last argument.
        EventReporter.reportEvent("merge_details", name, flag, false);
    }

    private void reportEventWithFlag(String name, String value, boolean flag) {
        EventReporter.reportEvent("merge_details", name, value, flag);
    }

    private void reportTiming(String name, long duration) {
        EventReporter.reportValue("merge_details", "merge_save_time", name, duration);
    }

    @Override
    public String getPageName() {
        return "\u89c6\u9891\u62fc\u63a5\u9875";
    }

    private VideoMerger.MergeListener mergeListener = new VideoMerger.MergeListener() {
        @Override
        public void onStart() {
            // Timing for the success, failure and cancel reports is measured from here.
            startTime = System.currentTimeMillis();
            progressView.setProgress(0);
        }

        @Override
        public void onSuccess(String path, long duration) {
            progressView.setProgress(100);
            // Stamps the output's metadata before it is announced.
            touchFile(path);


            List<String> videoPaths = new ArrayList<>();
            for (VideoItem video : videoList) {
                videoPaths.add(video.getPath());
            }

                // Copies the three attach entries from the source clips to the output inside one
                // begin/commit pair.
                AttachReporter.beginEdit();
                AttachReporter.copyAttach(videoPaths, path, "attach_classname_");
                AttachReporter.copyAttach(videoPaths, path, "attach_pkgname_");
                AttachReporter.copyAttach(videoPaths, path, "attach_appname_");
                AttachReporter.commitEdit();

            boolean isVideoHasAudio = false;
            for (VideoItem editVideo : editVideos) {
                // The output counts as having audio if any input clip has it.
                isVideoHasAudio |= MediaValidator.hasAudio(editVideo.getPath());
            }
            LiveRecordingManager.notifyVideoCreated(getApplicationContext(),path, isVideoHasAudio, false);
            // The activity finishes before the result screen is started from it.
            finish();
            ToastUtils.show(getApplicationContext(), R.style.Widget_AppCompat_ActionBar_TabBar);
            reportEventWithFlag("save_video_suc", null, true);
            reportTiming("success", System.currentTimeMillis() - startTime);

            DuVideoEditResultActivity.start(MergeActivity.this, path, isVideoHasAudio, 0);
        }

        @Override
        public void onCancel() {
            // Closes the activity without reopening the picker; timing is -1 if onStart never ran.
            finish();
            reportTiming("cancel", startTime > 0 ? System.currentTimeMillis() - startTime : -1);
        }

        @Override
        public void onError(Exception e) {
            if (e instanceof ExceptionUtil.UnsupportedFileException) {
                handleError(e);
            }
            else {
                handleError(e);
            }
        }

        @Override
        public void onProgress(int percent) {
            progressView.setProgress(percent);
        }
    };
}
