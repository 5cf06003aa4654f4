/*
 * Lets the user pick a time range on a thumbnail strip over a video, either to keep it (trim mode)
 * or to cut it out (delete mode). readIntentMode picks the mode. loadVideo seeds the start and end
 * range from the shared EditData, or from the full duration when no range exists, then fills the
 * range bar with frames. Moving a cursor seeks the player to that time. Preview writes the cursor
 * range into the edit data and opens the preview screen; a RESULT_OK from it, or finishEditing,
 * saves the range and closes. hasChanged compares the cursors against the range loaded at start.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.trim;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.guide.FloatingGuide;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.DimensionUtils;
import com.dravelor.recorder.screen.recorder.main.videos.edit.EditAnalytics;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditProjectManager;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.BaseVideoEditActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.VideoEditPreviewActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.VideoEditPlayer;
import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.RangeSeekBar;
import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.RangeSeekBarContainer;
import com.dravelor.recorder.screen.recorder.media.VideoFrameExtractor;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.FileUtils;

import java.io.IOException;

public class TrimVideoActivity extends BaseVideoEditActivity implements View.OnClickListener, RangeSeekBar.OnRangeChangeListener {

    public static final String EXTRA_VIDEO_PATH = "extra_video_path";
    public static final String EXTRA_MODE = "mode";
    public static final int MODE_TRIM = 1;
    public static final int MODE_DELETE = 0;
    private static final int SEEKBAR_THUMBNAIL_COUNT = 10;
    /**
     * Request code used to match the preview screen's result in onActivityResult.
     */
    private static final int REQ_PREVIEW = 1;

    private TextView previewBtn;
    private RangeSeekBarContainer rangeSeekBarContainer;
    private RangeSeekBar seekBar;
    private VideoFrameExtractor extractor;
    private View infoBar;
    /**
     * Length of the video as returned by FileUtils.getVideoDuration; it is also the range bar's
     * maximum.
     */
    private long videoDuration = 0;
    /**
     * Starts true and is cleared on the first range bar interaction, so the precise-cut tip is
     * considered at most once per activity instance.
     */
    private boolean isHandleTipCalled = true;
    private EditData edit;
    private int mode = MODE_TRIM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class has already finished the activity, the layout is not built and edit
        // stays null.
        if (isFinishing()) {
            return;
        }
        setContentLayout(R.layout.durec_video_edit_trim_layout);
        initViews();
        // loadVideo and buildEditData read and write this shared object, so it must be set before
        // either runs.
        edit = EditProjectManager.getEditData();
    }

    /**
     * Renders given to the player, and the default list handed to the preview unless a mode branch
     * replaces it.
     */
    private String[] renderNames = new String[]{"CropRender", "RotateRender"};

    @Override
    protected void configurePlayer(VideoEditPlayer player) {
        player.setRenderNames(renderNames);
    }

    private void initViews() {
        rangeSeekBarContainer = (RangeSeekBarContainer) findViewById(R.id.trim_range_seek_bar_container);
        // Only touches are reported; container change events are ignored.
        rangeSeekBarContainer.setRangeSeekBarContainerListener(new RangeSeekBarContainer.OnContainerListener() {
            @Override
            public void onContainerTouch(boolean touching) {
                EditAnalytics.reportRangeContainerTouched();
            }

            @Override
            public void onContainerChange(boolean change, int type) {

            }
        });
        seekBar = (RangeSeekBar) findViewById(R.id.trim_range_seek_bar);
        seekBar.setMaskMode(mode);
        seekBar.setOnRangeChangeListener(this);
        seekBar.setInteraction(new RangeSeekBar.OnInteractionListener() {
            @Override
            public void onInteraction() {
                EditAnalytics.reportRangeSeekBarTouched();
                showPreciseCutGuideOnce();
            }
        });
        infoBar = findViewById(R.id.cut_seekbar_infobar);
        previewBtn = (TextView) findViewById(R.id.trim_preview_btn);

        previewBtn.setOnClickListener(this);
    }


    @Override
    protected boolean readIntentMode(Intent intent) {
        // Defaults to trim mode when the extra is missing; any value other than the two known
        // modes rejects the intent.
        mode = intent.getIntExtra(EXTRA_MODE, MODE_TRIM);

        if (mode != MODE_TRIM && mode != MODE_DELETE) {
            return false;
        }

        return true;
    }

    /**
     * Range end when the screen opened; hasChanged compares the right cursor against it.
     */
    private int end;

    /**
     * Range start when the screen opened; it stays 0 unless a saved range exists for the current
     * mode.
     */
    private int start = 0;

    @Override
    protected boolean loadVideo(String videoPath) {
        videoDuration = FileUtils.getVideoDuration(videoPath);
        if (mode == MODE_TRIM) {
            if (edit.trimData != null) {
                start = (int) edit.trimData.start;
                end = (int) edit.trimData.end;
            } else {
                end = (int) videoDuration;
            }
        } else if (mode == MODE_DELETE) {
            if (edit.removeMidData != null) {
                start = (int) edit.removeMidData.start;
                end = (int) edit.removeMidData.end;
            } else {
                end = (int) videoDuration;
            }
        }

        try {
            initThumbnailSource(videoPath);
            loadThumbnails();
            showSliderGuide();
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    @Override
    protected void setupTimeRender() {
        // Flag 0 is passed so the player draws no time overlay on this screen.
        getPlayer().setTimeRenderFlags(0);
    }

    private void initThumbnailSource(String videoPath) throws IOException {
        extractor = new VideoFrameExtractor();

        // Limits the size of the extracted frames, using a dimension resource read in pixels.
        int minSide = getResources().getDimensionPixelOffset(R.dimen.durec_trim_snippet_min_side_max_width);
        extractor.setMinSideMaxWidth(minSide);
        extractor.setDataSource(videoPath);
    }

    private void loadThumbnails() {
        // The range is set only after the maximum, so the restored start and end fall inside the
        // bar's bounds.
        seekBar.setMax((int) videoDuration);
        seekBar.setRange(start, end);
        seekBar.clearThumbnails();

        // Steps through the video in ten equal slices, after scaling the duration by 1000 for
        // getFrameAtTime. For a duration of 5000 the step is 500000, which gives frames at 0,
        // 500000 and so on up to 4500000, ten in all. A zero duration adds no thumbnails.
        for (long us = 0; us < videoDuration * 1000; us += videoDuration * 1000 / SEEKBAR_THUMBNAIL_COUNT) {
            Bitmap bitmap = extractor.getFrameAtTime(us, false);
            seekBar.addThumbnail(bitmap);
        }

        if (extractor != null) {
            extractor.release();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == previewBtn) {
            openPreview();
        }
    }

    /**
     * Refuses to open the preview when the delete range would leave too little video. Otherwise it
     * stores the cursor range in the mode's section of the edit data, creating that section if
     * needed, and launches the preview with the mode's status string and function flag (4 for
     * delete, 2 for trim).
     */
    private void openPreview() {
        if (!isDurationValid()) {
            ToastUtils.show(R.string.durec_subtitle_duration_limit_prompt);
            return;
        }
        EditData edit = EditProjectManager.getEditData();

        edit.videoInfo = getVideoInfo();
        int leftX = seekBar.getLeftCursorValue();
        int rightX = seekBar.getRightCursorValue();
        String[] renders = renderNames;
        String status = "";
        String analyticsName = "";
        int functionFlag = 0;
        if (mode == MODE_DELETE) {
            renders = new String[]{"CropRender", "RotateRender"};
            if (edit.removeMidData == null) {
                edit.removeMidData = new EditData.RemoveMidData();
            }
            edit.removeMidData.start = leftX;
            edit.removeMidData.end = rightX;
            status = "removeMid";
            analyticsName = "removemid";
            functionFlag = 4;
        } else if (mode == MODE_TRIM) {
            renders = new String[]{"CropRender", "RotateRender"};
            if (edit.trimData == null) {
                edit.trimData = new EditData.TrimData();
            }
            edit.trimData.start = leftX;
            edit.trimData.end = rightX;
            status = "trim";
            analyticsName = "trim";
            functionFlag = 2;
        }

        VideoEditPreviewActivity.launchEdit(this, edit, renders, REQ_PREVIEW, status, functionFlag);
        EditAnalytics.reportPreviewClicked(analyticsName);
    }


    @Override
    protected int getThemeId() {
        if (mode == MODE_TRIM) {
            return appstacks.message.R.style.Theme_AppCompat_Dialog_Alert;
        }
        return R.string.durec_remove_middle;
    }

    @Override
    protected void finishEditing() {
        saveEdit();
        if (mode == MODE_TRIM) {
            EditAnalytics.reportEditSaved("trim_edit");
        } else if (mode == MODE_DELETE) {
            EditAnalytics.reportEditSaved("removemid_edit");
        }
    }


    /**
     * Leaves the activity open when the range fails the duration check, so the user can adjust the
     * cursors.
     */
    private void saveEdit() {
        if (!isDurationValid()) {
            ToastUtils.show(R.string.durec_subtitle_duration_limit_prompt);
            return;
        }
        EditProjectManager.saveEditData(buildEditData());
        finish();
    }

    private boolean isDurationValid() {
        int max = seekBar.getMax();
        int l = seekBar.getLeftCursorValue();
        int r = seekBar.getRightCursorValue();

        // Trim mode always passes. Delete mode needs the video kept outside the cut to total at
        // least 1000. For example, with max 3000, left 500 and right 2800, the kept part is 500 +
        // 200 = 700, so the check fails.
        return mode != MODE_DELETE || l + (max - r) >= 1000;
    }

    /**
     * Writes the cursor range into the activity's edit data and returns that same object, not a
     * copy.
     */
    private EditData buildEditData() {
        EditData edit = this.edit;
        int l = seekBar.getLeftCursorValue();
        int r = seekBar.getRightCursorValue();
        if (mode == MODE_TRIM) {
            if (edit.trimData == null) {
                edit.trimData = new EditData.TrimData();
            }
            TrimEditHelper.applyTrim(edit, l, r);
            // A trim that covers the whole video, for example 0 to videoDuration, is stored as no
            // trim at all. This happens after applyTrim has run.
            if (l == 0 && r == videoDuration) {
                edit.trimData = null;
            } else {
                edit.trimData.start = l;
                edit.trimData.end = r;
            }
        } else if (mode == MODE_DELETE) {
            if (edit.removeMidData == null) {
                edit.removeMidData = new EditData.RemoveMidData();
            }
            TrimEditHelper.applyRemoveMiddle(edit, l, r);
            edit.removeMidData.start = l;
            edit.removeMidData.end = r;
        }
        return edit;
    }

    @Override
    protected boolean hasChanged() {
        // Any cursor movement from the loaded range counts as a change, even one that later
        // returns to the original values.
        int l = seekBar.getLeftCursorValue();
        int r = seekBar.getRightCursorValue();
        return l != start || r != end;
    }

    @Override
    public void onLeftRangeChanged(RangeSeekBar seekBar, long value, boolean fromDrag) {
        // Each cursor move seeks the preview to that cursor's time, whether or not it came from a
        // drag.
        getPlayer().seekTo((int) value);
    }

    @Override
    public void onRightRangeChanged(RangeSeekBar seekBar, long value, boolean fromDrag) {
        getPlayer().seekTo((int) value);
    }

    private void showPreciseCutGuideOnce() {
        if (isHandleTipCalled) {
            isHandleTipCalled = false;
            // The AppSettings flag is set before the tip is shown, so the tip appears only while
            // that flag reads as unset.
            if (!AppSettings.isPreciseCutTipShown()) {
                AppSettings.setPreciseCutTipShown();
                showPreciseCutTip();
            }
        }
    }

    /**
     *  Shows the slider guide when the settings ask for it.
     */
    public void showSliderGuide() {
        int resId = 0;
        boolean show = false;
        if (mode == MODE_DELETE) {
            resId = R.string.durec_guide_remove_middle_video_slider;
            show = AppSettings.needShowRemoveMiddleSliderGuide();
        } else if (mode == MODE_TRIM){
            resId = R.string.durec_guide_cut_video_slider;
            show = AppSettings.needShowCutSliderGuide();
        }

        if (!show) {
            return;
        }

        // Copied into a final local so the anonymous Runnable can read it.
        final int localId = resId;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatingGuide floatingGuide = new FloatingGuide(TrimVideoActivity.this);
                Point point = DimensionUtils.getLocationOnScreen(seekBar);
                // Keeps the bar's on-screen vertical position but moves the guide horizontally to
                // the left cursor.
                point.x = seekBar.getLeftCursorX();
                FloatingGuide.GuideItem item = new FloatingGuide.GuideItem.GuideItemBuilder()
                        .setText(getString(localId))
                        .setGravity(Gravity.BOTTOM)
                        .setPosition(point)
                        .setAnchorView(seekBar)
                        .build();
                floatingGuide.addGuideItem(item);
                floatingGuide.show();
            }
        });
    }

    private void showPreciseCutTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatingGuide floatingGuide = new FloatingGuide(TrimVideoActivity.this);
                FloatingGuide.GuideItem item = new FloatingGuide.GuideItem.GuideItemBuilder()
                        .setText(getString(R.string.durec_precise_cut_tip))
                        .setGravity(Gravity.BOTTOM)
                        .setAnchorView(rangeSeekBarContainer.findViewById(R.id.rangebar_container_lefttext))
                        .build();
                floatingGuide.addGuideItem(item);
                floatingGuide.show();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_PREVIEW && resultCode == RESULT_OK) {
            // Confirming in the preview saves the same cursor range and closes this screen; any
            // other result leaves the screen open.
            saveEdit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (extractor != null) {
            // Stops frame extraction when the screen leaves the foreground.
            extractor.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (seekBar != null) {
            seekBar.clearThumbnails();
        }
        if (extractor != null) {
            extractor.release();
        }
    }

    public static void start(Context context, String videoPath, int mode) {
        Intent intent = new Intent(context, TrimVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_MODE, mode);
        // NEW_TASK lets a non-Activity context start this screen. CLEAR_TOP removes any activities
        // above an existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleStyleId() {
        return appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse;
    }

    @Override
    public String getPageTitle() {
        return "视频裁切页面";
    }
}
