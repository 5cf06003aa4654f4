/*
 * Lets the user place timed captions on a video being edited. Subtitle times are kept in source
 * time (the raw video), while the snippet bar and labels use edited time (the timeline after
 * earlier edits); EditTimeUtils converts between the two. Each caption is a snippet on the
 * SnippetSeekBarContainer, and the same long id also keys its overlay in CaptionManager, so adds
 * and deletes must touch both. Player position moves the bar's center, and dragging the bar seeks
 * the player. Bar thumbnails are decoded on a HandlerThread and posted back to the UI thread.
 * Saving or previewing turns the snippets back into source-time subtitles sorted by start.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.caption;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.config.DebugConfig;
import com.dravelor.recorder.screen.recorder.main.picture.picker.manager.PickerManager;
import com.dravelor.recorder.screen.recorder.main.player.exo.ExoPlayerWrapper;
import com.dravelor.recorder.screen.recorder.main.videos.edit.EditAnalytics;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditProjectManager;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.BaseVideoEditActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.VideoEditPreviewActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.BaseEditPlayer;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.VideoEditPlayer;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.util.EditTimeUtils;
import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.RangeSeekBarContainer;
import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.SnippetDecoration;
import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.SnippetSeekBarContainer;
import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.SnippetSeekBarListeners;
import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.SnippetSeekBarListeners.Snippet;
import com.dravelor.recorder.screen.recorder.media.VideoFrameExtractor;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddCaptionActivity extends BaseVideoEditActivity implements View.OnClickListener {

    /**
     * Timeline of caption snippets; every time it reports or accepts is edited time, not source
     * time.
     */
    private SnippetSeekBarContainer snippetBar;

    private TextView currentTimeView, leftTimeView, rightTimeView;
    private TextView addButton;
    private View previewButton;

    /**
     * Last player position converted to edited time and clamped to [0, editedDuration];
     * getNeighbourBounds uses it when no snippet is selected.
     */
    private long playheadTime;

    /**
     * Holds one caption overlay per snippet id and reports edit and delete taps on them back
     * through its Callback.
     */
    private CaptionManager captionManager;

    /**
     * Shared project data from EditProjectManager; onCreate makes subtitleHolder non-null, but
     * saveAndFinish and openPreview set it to null when there are no snippets.
     */
    private EditData editState;
    /**
     * Render names given to this screen's player in configurePlayer; openPreview hands the preview
     * a copy with "SubtitleRender" appended.
     */
    private String[] renderers = {
            "BGMRender",
            "BackgroundRender",
            "CropRender",
            "RotateRender",
            "PictureRender"
    };

    /**
     * Chooses what the add button does: true adds a new snippet, false edits the selected one.
     */
    private boolean isSnippetUnselected = true;
    /**
     * Set on the first frame rendered after start or resume and cleared in onPause; selecting a
     * snippet shows its caption only while this is true.
     */
    private boolean isPlaybackActive = false;

    /**
     * Both stay 0 until onPlayerReady; editedDuration bounds every snippet, label and thumbnail
     * time.
     */
    private long sourceDuration = 0, editedDuration = 0;

    private VideoFrameExtractor imageGetter;
    private CaptionThumbnailHandler thumbnailHandler;
    /**
     * Makes onPlayerReady build thumbnails and restore saved snippets only on its first call.
     */
    private boolean needsThumbnails = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished the activity, and then no views or player
        // are set up.
        if (isFinishing()) {
            return;
        }
        setContentLayout(R.layout.durec_video_edit_add_caption_layout);
        // Must run before initPlayer, whose listeners use captionManager, snippetBar and
        // currentTimeView, which are created here.
        initViews();
        initPlayer();

        editState = EditProjectManager.getEditData();
        // Gives restoreSnippets a holder to read even for a project that never had captions.
        if (editState.subtitleHolder == null) {
            editState.subtitleHolder = new EditData.SubtitleHolder();
        }
        initSource(false);
    }

    @Override
    protected void configurePlayer(VideoEditPlayer player) {
        player.setRenderNames(renderers);
    }

    private void initViews() {
        snippetBar = (SnippetSeekBarContainer) findViewById(R.id.durec_caption_snippetbar_container);
        snippetBar.setNeedOccupyChecker(true);
        snippetBar.setCenterSnippetListener(new SnippetSeekBarListeners.CenterSnippetListener() {
            @Override
            public void onSnippetSelected(Snippet snippet) {
                // Shows the overlay only once a frame has been rendered; otherwise
                // onRenderedToSurface shows it later.
                if (isPlaybackActive) captionManager.showCaption(snippet.id);
                isSnippetUnselected = false;
                addButton.setText(appstacks.message.R.style.Widget_AppCompat_Light_ActionMode_Inverse);
            }

            @Override
            public void onSnippetUnselected(Snippet snippet) {
                captionManager.hideCaption(snippet.id);
                isSnippetUnselected = true;
                addButton.setText(appstacks.message.R.style.Base_Widget_AppCompat_Light_ActionBar_TabBar);
            }

            @Override
            public void onSnippetUpdated(Snippet snippet) {

            }
        });

        snippetBar.setCenterValueChangeListener(new SnippetSeekBarListeners.CenterValueListener() {
            @Override
            public void onCenterValueChanged(long time) {
                // The bar reports edited time, while the player seeks in source time, so the value
                // is converted first; the label keeps the edited time.
                long sourceTime = toSourceTime(time);
                pausePlayback();
                seekTo((int) sourceTime);
                currentTimeView.setText(RangeSeekBarContainer.formatTime(time, editedDuration));
                captionManager.setControlsVisible(true);
            }
        });

        snippetBar.setSlideListener(new SnippetSeekBarListeners.SnippetSlideListener() {
            // Time of the last label update for this drag; reset in onSlideEnd so the first update
            // of the next drag is never throttled.
            private long last = 0;

            @Override
            public void onSlide(int slideSide, long time) {
                //throttle at 10fps
                if (System.currentTimeMillis() - last < 100) return;
                last = System.currentTimeMillis();

                // Side 1 is the left handle and side 2 the right; each updates and reveals only
                // its own label.
                if (slideSide == 1) {
                    if (leftTimeView.getVisibility() == View.GONE) {
                        leftTimeView.setVisibility(View.VISIBLE);
                    }
                    leftTimeView.setText(RangeSeekBarContainer.formatTime(time, editedDuration));
                } else if (slideSide == 2) {
                    if (rightTimeView.getVisibility() == View.GONE) {
                        rightTimeView.setVisibility(View.VISIBLE);
                    }
                    rightTimeView.setText(RangeSeekBarContainer.formatTime(time, editedDuration));
                }
            }

            @Override
            public void onSlideStart(int slideSide) {

            }

            @Override
            public void onSlideEnd(int slideSide) {
                // Side 0 at the end of a drag is reported as a move, any other side as a resize.
                if (slideSide == 0) {
                    EditAnalytics.reportSnippetMoved("subtitle");
                } else {
                    EditAnalytics.reportSnippetResized();
                }
                leftTimeView.setVisibility(View.GONE);
                rightTimeView.setVisibility(View.GONE);
                last = 0;
            }
        });

        Resources res = DuRecorderApplication.getAppContext().getResources();
        final int snippetLineWidth = res
                .getDimensionPixelSize(appstacks.message.R.id.search_bar);
        final int snippetSideWidth = res
                .getDimensionPixelSize(appstacks.message.R.id.search_badge);
        final int snippetSideMinWidth = res
                .getDimensionPixelSize(appstacks.message.R.id.scrollView);

        // Line, side and minimum side widths are taken from resources and passed in as pixels.
        snippetBar.setSnippetDimensions(snippetLineWidth, snippetSideWidth, snippetSideMinWidth);

        currentTimeView = (TextView) findViewById(R.id.durec_caption_snippetbar_time);
        leftTimeView = (TextView) findViewById(R.id.durec_caption_snippetbar_left_time);
        rightTimeView = (TextView) findViewById(R.id.durec_caption_snippetbar_right_time);

        addButton = (TextView) findViewById(R.id.durec_caption_add);
        addButton.setOnClickListener(this);

        previewButton = findViewById(R.id.durec_caption_preview);
        previewButton.setOnClickListener(this);

        captionManager = new CaptionManager(this, new CaptionManager.Callback() {
            @Override
            public void onEditClicked(long startTime) {
                editSnippet(startTime);
            }

            @Override
            public void onDeleteClicked(long startTime) {
                // The same id is removed from both the bar and the manager so they stay in step.
                snippetBar.removeSnippet(startTime);
                captionManager.removeCaption(startTime);
            }
        });
        // Overlays are drawn over the player view, so they line up with the video.
        captionManager.attachTo(getPlayerContainer());
    }

    private void initPlayer() {
        VideoEditPlayer player = getPlayer();
        player.setPlayPositionListener(new BaseEditPlayer.PlayPositionListener() {
            @Override
            public void onPositionChanged(int renderTime, int clipTime) {
                // renderTime is in source time; clamping keeps the label and bar center inside the
                // edited timeline even for frames outside it.
                playheadTime = toEditTime(renderTime, true);
                currentTimeView.setText(RangeSeekBarContainer.formatTime(playheadTime, editedDuration));
                snippetBar.setSnippetSeekBarCenterValue(playheadTime);
            }
        });
        player.setPlayerStateListener(new ExoPlayerWrapper.PlayerStateListener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState, int seekAction) {
                // Overlay controls are hidden while playback is requested and shown when it is
                // paused.
                if (playWhenReady) captionManager.setControlsVisible(false);
                else captionManager.setControlsVisible(true);
            }
        });

        // Lets CaptionManager follow player events itself.
        player.addPlayerListener(captionManager.getPlayerListener());

        player.setOnRenderedToSurfaceListener(new ExoPlayerWrapper.OnRenderedToSurfaceListener() {
            @Override
            public void onRenderedToSurface() {
                // Runs once per start or resume, and shows the caption of a snippet that was
                // selected before a frame was ready.
                if (!isPlaybackActive) {
                    isPlaybackActive = true;

                    Snippet currentSnippet = snippetBar.getSelectedSnippet();
                    if (currentSnippet != null) {
                        captionManager.showCaption(currentSnippet.id);
                    }
                }
            }
        });
    }

    @Override
    protected boolean loadVideo(String path) {
        // Builds the frame extractor and keeps it paused until onPlayerReady resumes it; an
        // IOException from the data source makes loading fail with false.
        try {
            initImageGetter(path);
            if (imageGetter != null) imageGetter.pause();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPlayerReady(VideoEditPlayer player) {
        super.onPlayerReady(player);
        // Durations must be known before initThumbnails, whose slot count comes from
        // editedDuration, and before restoreSnippets, which clips against it.
        sourceDuration = player.getDuration();
        updateDuration();
        if (imageGetter != null) imageGetter.resume();

        if (needsThumbnails) {
            initThumbnails();

            restoreSnippets();

            needsThumbnails = false;
        }

        // Runs on every ready call, including ones after the first that skip the one-time setup.
        snippetBar.refresh();
    }

    private void restoreSnippets() {
        // Saved subtitles are in source time and are mapped unclamped to edited time, so parts cut
        // by earlier edits show up as values below 0 or above editedDuration.
        if (editState.subtitleHolder.subtitles != null) {
            //edited time represents snippet time
            List<EditData.Subtitle> toRemove = new ArrayList<>();
            for (EditData.Subtitle subtitle : editState.subtitleHolder.subtitles) {
                long startTime = toEditTime(subtitle.startTime, false);
                long endTime = toEditTime(subtitle.endTime, false);
                //cut off unused parts
                if (startTime > editedDuration || endTime <= 0) {
                    toRemove.add(subtitle);
                    continue;
                }
                if (startTime < 0) {
                    startTime = 0;
                }
                if (endTime > editedDuration) {
                    endTime = editedDuration;
                }
                long duration = endTime - startTime;
                // Snippets shorter than 1000 ms after clamping are dropped; a subtitle mapping to
                // 9500..12000 becomes 9500..10000, only 500 ms.
                if (duration < 1000 || duration < 1000) {
                    toRemove.add(subtitle);
                    continue;
                }

                if (subtitle.content == null) {
                    toRemove.add(subtitle);
                    continue;
                }

                // A subtitle the bar refuses is dropped rather than shown.
                if (snippetBar.canAddSnippet(startTime, duration)) {
                    subtitle.snippetId = snippetBar.addSnippet(startTime, duration);
                    // Stored times are rewritten from the clamped edited times, so the stored list
                    // matches what collectSnippets later rebuilds.
                    subtitle.startTime = toSourceTime(startTime);
                    subtitle.endTime = toSourceTime(endTime);

                    captionManager.restoreCaption(subtitle.snippetId, subtitle);
                    // Restored overlays start hidden and appear when their snippet becomes
                    // selected.
                    captionManager.hideCaption(subtitle.snippetId);
                } else toRemove.add(subtitle);
            }
            // Removal waits until after the loop, because changing the list while iterating it
            // with for-each would throw ConcurrentModificationException.
            editState.subtitleHolder.subtitles.removeAll(toRemove); //clean up
        }
    }

    @Override
    protected void onPlayerStopped(VideoEditPlayer player) {
        captionManager.setControlsVisible(true);
    }

    private void initImageGetter(String path) throws IOException {
        // A new extractor is made for each loaded path; thumbnailHandler reads this field at
        // decode time.
        imageGetter = new VideoFrameExtractor();
        // The dimension is used as the thumbnail size handed to the extractor.
        int thumbnailHeight = getResources().
                getDimensionPixelOffset(R.dimen.durec_video_edit_snippet_min_side_max_width);
        imageGetter.setThumbnailSize(thumbnailHeight);
        imageGetter.setDataSource(path);
    }

    public void initThumbnails() {
        // The handler doubles as a one-time guard, so the thread and decoration are set up only
        // once.
        if (thumbnailHandler == null) {
            HandlerThread thread = new HandlerThread("CaptionImageGetHandler");
            thread.start();
            thumbnailHandler = new CaptionThumbnailHandler(thread.getLooper());

            snippetBar.setDuration(editedDuration);
            snippetBar.setDecoration(new SnippetDecoration.DecorationProvider() {
                @Override
                public int getSlotCount() {
                    // One thumbnail slot per 2000 ms of edited time, rounded up: 9000 ms gives
                    // ceil(4.5) = 5 slots, and 0 ms gives none.
                    return (int) Math.ceil(1f * editedDuration / 2000);
                }

                @Override
                public void bindSlot(final SnippetDecoration.ThumbnailSlot slot, final int slotIndex) {
                    // A recycled slot first cancels the decode queued for its old index, then any
                    // queued for its new one, so only the latest binding is decoded; message what
                    // carries the index and arg1 the slot count.
                    thumbnailHandler.removeMessages(slot.loadingIndex);
                    slot.loadingIndex = slotIndex;
                    thumbnailHandler.removeMessages(slotIndex);
                    Message msg = thumbnailHandler.obtainMessage(slotIndex, slot);
                    msg.arg1 = getSlotCount();
                    msg.sendToTarget();
                }
            });

            snippetBar.initDecoration();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            onConfirmClicked();
        } else if (v == previewButton) {
            openPreview();
        }
    }

    private void onConfirmClicked() {
        //pause if playing
        pausePlayback();

        captionManager.setControlsVisible(true);

        if (isSnippetUnselected) {
            // A new caption needs at least 1000 ms of free space on the bar.
            if (snippetBar.hasFreeSpace(1000L)) {
                addSnippet();
            } else {
                //Too short
                showDurationLimitToast();
            }

            EditAnalytics.reportAddClicked();
        } else {
            Snippet snippet = snippetBar.getSelectedSnippet();
            if (snippet != null) {
                editSnippet(snippet.id);
            }

            EditAnalytics.reportEditClicked();
        }
    }

    public void addSnippet() {
        final CaptionEditDialog dialog = new CaptionEditDialog(AddCaptionActivity.this);
        dialog.setTitleRes(appstacks.message.R.style.Base_Widget_AppCompat_Light_ActionBar_TabBar);

        // Bounds are computed before the snippet is inserted, so they come from the neighbours
        // around the playhead.
        final long[] bounds = getNeighbourBounds();

        final long duration = 2000L;
        // A 2000 ms snippet is added at the bar center at once; the value it returns is the
        // snippet's id for both the bar and the manager.
        final long position = snippetBar.addSnippetAtCenter(duration);

        final Snippet snippet = snippetBar.getSnippet(position);
        // Times are floored to 100 ms for the dialog, so 1234 becomes 1200; the callback compares
        // against these floored values to detect an adjustment.
        final long start = snippet.startTime / 100 * 100;
        final long end = snippet.endTime / 100 * 100;

        dialog.setStartRange(bounds[0], bounds[1], start);
        dialog.setEndRange(bounds[0], bounds[1], end);

        dialog.setCallback(new CaptionEditDialog.CaptionEditCallback() {
            @Override
            public void onConfirm(String content, long startTime, long endTime) {
                if (startTime != start || endTime != end) {
                    EditAnalytics.reportTimeAdjusted();
                }

                // The confirmed end is passed through limitTime together with editedDuration
                // before the snippet is updated.
                long snappedEndTime = EditTimeUtils.limitTime(endTime, editedDuration);
                snippetBar.updateSnippet(position, startTime, snappedEndTime);
                captionManager.addCaption(position, content);

                EditAnalytics.reportCaptionAdded();
            }

            @Override
            public void onCancel() {
                // Cancelling removes the snippet that was added ahead of the dialog, so no empty
                // caption is left.
                snippetBar.removeSnippet(position);
            }
        });
        dialog.show();
    }

    /**
     * Called from the add button with the selected snippet's id and from an overlay's edit tap; an
     * id the bar no longer has opens no dialog.
     */
    public void editSnippet(long position) {
        final CaptionEditDialog dialog = new CaptionEditDialog(AddCaptionActivity.this);
        dialog.setTitleRes(appstacks.message.R.style.Widget_AppCompat_Light_ActionMode_Inverse);

        // Bounds come from the selected snippet's index on the bar, not from the given id.
        final long[] bounds = getNeighbourBounds();

        final Snippet snippet = snippetBar.getSnippet(position);
        if (snippet == null) return;
        final long start = snippet.startTime / 100 * 100;
        final long end = snippet.endTime / 100 * 100;

        dialog.setStartRange(bounds[0], bounds[1], start);
        dialog.setEndRange(bounds[0], bounds[1], end);

        String content = captionManager.getCaptionText(position);

        // The dialog starts empty when the manager has no text for this id.
        if (content != null) dialog.setContent(content);

        dialog.setCallback(new CaptionEditDialog.CaptionEditCallback() {
            @Override
            public void onConfirm(String content, long startTime, long endTime) {
                if (startTime != start || endTime != end) {
                    EditAnalytics.reportTimeAdjusted();
                }

                long snappedEndTime = EditTimeUtils.limitTime(endTime, editedDuration);
                snippetBar.updateSnippet(position, startTime, snappedEndTime);
                captionManager.updateCaption(position, content);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Returns {left limit, right limit} for a snippet's times. A missing neighbour leaves the
     * limit at 0 or editedDuration. With nothing selected, the neighbours are the snippets just
     * before and at the playhead's insert index.
     */
    private long[] getNeighbourBounds() {
        int selected = snippetBar.getSelectedIndex();
        Snippet left, right;
        if (selected == -1) {
            long playheadValue = playheadTime;
            // The playhead is cast to int for the lookup; getSnippet yields null for a missing
            // neighbour, which the return maps to 0 or editedDuration.
            int idx = snippetBar.findInsertIndex((int) playheadValue);

            left = snippetBar.getSnippet(idx - 1);
            right = snippetBar.getSnippet(idx);
        } else {
            left = snippetBar.getSnippet(selected - 1);
            right = snippetBar.getSnippet(selected + 1);
        }

        return new long[]{
                left == null ? 0 : left.endTime,
                right == null ? editedDuration : right.startTime
        };
    }

    private void showDurationLimitToast() {
        ToastUtils.showToast(R.string.durec_subtitle_duration_limit_prompt);
    }

    private void openPreview() {
        // Writes the collected subtitles into the shared EditData without saving it; saving
        // happens only if the preview returns RESULT_OK with request code 1.
        EditData state = EditProjectManager.getEditData();
        List<EditData.Subtitle> subtitles = collectSnippets();
        if (subtitles.size() > 0) {
            if (state.subtitleHolder == null) {
                state.subtitleHolder = new EditData.SubtitleHolder();
            }
            state.subtitleHolder.subtitles = subtitles;
        } else {
            state.subtitleHolder = null;
        }

        // A copy is extended so this screen's own renderers array keeps its length.
        String[] renderers2 = Arrays.copyOf(renderers, renderers.length + 1);
        renderers2[renderers.length] = "SubtitleRender";

        VideoEditPreviewActivity.launchEdit(this, state, renderers2, 1, "addSubtitle", 14);
        EditAnalytics.reportPreview("subtitle");
    }

    /**
     * Turns the bar's snippets into new Subtitle objects: the text comes from the manager by id,
     * and the times are converted back to source time.
     */
    private List<EditData.Subtitle> collectSnippets() {
        List<EditData.Subtitle> subtitles = new ArrayList<>();

        List<Snippet> snippetList = snippetBar.getAllSnippets();
        for (Snippet snippet : snippetList) {
            EditData.Subtitle subtitle = new EditData.Subtitle();
            captionManager.fillSubtitle(snippet.id, subtitle);
            subtitle.startTime = toSourceTime(snippet.startTime);
            subtitle.endTime = toSourceTime(snippet.endTime);
            subtitles.add(subtitle);
        }

        //sort by start time, ascending
        Comparator<EditData.Subtitle> comparator = new Comparator<EditData.Subtitle>() {
            @Override
            public int compare(EditData.Subtitle lhs, EditData.Subtitle rhs) {
                long diff = lhs.startTime - rhs.startTime;
                // The long difference is clamped to -1..1 before the int cast; casting a large
                // difference directly could wrap and flip its sign.
                int res = (int) Math.max(Math.min(diff, 1), -1);
                return res;
            }
        };
        Collections.sort(subtitles, comparator);

        return subtitles;
    }

    @Override
    protected void finishEditing() {
        saveAndFinish();

        EditAnalytics.reportSave("subtitle_edit");
    }

    /**
     * Writes the collected subtitles to editState, or sets the holder to null when there are none,
     * then saves and closes.
     */
    private void saveAndFinish() {
        List<EditData.Subtitle> subtitles = collectSnippets();

        if (subtitles.size() > 0) {
            if (editState.subtitleHolder == null) {
                editState.subtitleHolder = new EditData.SubtitleHolder();
            }
            editState.subtitleHolder.subtitles = subtitles;
        } else {
            editState.subtitleHolder = null;
        }

        EditProjectManager.saveEditData(editState);
        finish();
    }

    @Override
    protected boolean hasChanged() {
        // Before setup finishes there is nothing to compare, so the project counts as unchanged.
        if (editState == null || snippetBar == null) {
            return false;
        }

        List<Snippet> allSnippets = snippetBar.getAllSnippets();
        EditData.SubtitleHolder oriSubtitleHolder = editState.subtitleHolder;
        // With saved subtitles, a different count means a change; otherwise each saved subtitle is
        // compared by index and equals with the freshly collected, sorted list.
        if (oriSubtitleHolder != null && oriSubtitleHolder.subtitles != null) {
            if (oriSubtitleHolder.subtitles.size() != allSnippets.size()) {
                if (DebugConfig.DEBUG) {
                    Logger.d("AddCap", "subtitle size different\n");
                    Logger.d("AddCap", "ori:" + oriSubtitleHolder.subtitles.size() + "\n");
                    Logger.d("AddCap", "new:" + allSnippets.size() + "\n");
                }

                return true;
            } else {
                List<EditData.Subtitle> oriSubtitleList = oriSubtitleHolder.subtitles;
                List<EditData.Subtitle> newSubtitleList = collectSnippets();

                for (int i = 0; i < newSubtitleList.size(); i++) {
                    if (!oriSubtitleList.get(i).equals(newSubtitleList.get(i))) {
                        if (DebugConfig.DEBUG) {
                            Logger.d("AddCap", "subtitle content different\n");
                            Logger.d("AddCap", "ori:" + oriSubtitleList.get(i).toString() + "\n");
                            Logger.d("AddCap", "new:" + newSubtitleList.get(i).toString() + "\n");
                        }

                        return true;
                    }
                }
            }
        } else {
            // Without saved subtitles, any snippet on the bar counts as a change.
            if (allSnippets.size() > 0) {
                Logger.d("AddCap", "add subtitle different\n");
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the overlay's editing mode, and only leaves the screen when no overlay
        // is being edited.
        if (captionManager.isEditing()) {
            captionManager.exitEditing();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (imageGetter != null) imageGetter.pause();

        // Cleared so the next render after resume runs the first-frame logic again.
        isPlaybackActive = false;

        // captionManager is null if onCreate returned early, and then snippetBar was never set
        // either.
        if (captionManager != null) {
            Snippet currentSnippet = snippetBar.getSelectedSnippet();
            if (currentSnippet != null) {
                captionManager.hideCaption(currentSnippet.id);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Captured in a final local so the posted runnable releases this exact extractor.
        final VideoFrameExtractor extractor = imageGetter;
        if (thumbnailHandler != null) {
            if (extractor != null) {
                // The release is queued on the thumbnail thread behind pending decodes, so it
                // never runs while that thread is using the extractor.
                thumbnailHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        extractor.release();
                    }
                });
            }
            // quitSafely lets the thumbnail decodes already due, then the release, finish before
            // the thread stops.
            thumbnailHandler.getLooper().quitSafely();
        } else if (extractor != null) extractor.release();
        PickerManager.getInstance().clear();
    }

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, AddCaptionActivity.class);
        intent.putExtra("extra_video_path", path);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen; CLEAR_TOP reuses
        // an existing instance and drops activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * call this when editState or source changes, or when initializing
     */
    private void updateDuration() {
        // Derived from the current edit state and sourceDuration through EditTimeUtils.
        editedDuration = EditTimeUtils.getEditedDuration(editState, sourceDuration);
    }

    /**
     * A null editState leaves times unchanged; clamp limits the result to [0, editedDuration], and
     * restoreSnippets passes false so it can see times that fall outside.
     */
    private long toEditTime(long sourceTime, boolean clamp) {
        if (editState == null) return sourceTime;
        long editTime = EditTimeUtils.toTimelineTime(editState, sourceTime);
        if (clamp) {
            if (editTime < 0) {
                editTime = 0;
            }
            if (editTime > editedDuration) {
                editTime = editedDuration;
            }
        }
        return editTime;
    }

    private long toSourceTime(long editTime) {
        // Inverse of toEditTime, with no clamping; a null editState again returns the input.
        if (editState == null) return editTime;
        long sourceTime = EditTimeUtils.toSourceTime(editState, editTime);
        return sourceTime;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one openPreview uses, so a confirmed preview saves the project and
        // closes this screen too.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            //finish the editing activity
            saveAndFinish();
        }
    }

    @Override
    protected int getThemeId() {
        return appstacks.message.R.style.Base_Widget_AppCompat_Light_ActionBar_TabBar;
    }

    @Override
    protected int getTitleStyleId() {
        return appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse;
    }

    @Override
    public String getPageTitle() {
        return "添加字幕页面";
    }

    /**
     * Decodes one bar thumbnail per message on the HandlerThread looper and hands the bitmap to
     * the UI thread.
     */
    private class CaptionThumbnailHandler extends Handler {
        CaptionThumbnailHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final int slotId = msg.what;
            final SnippetDecoration.ThumbnailSlot slot = (SnippetDecoration.ThumbnailSlot) msg.obj;
            int slotSize = msg.arg1;

            // Read when the message is handled, so decodes queued before an extractor exists do
            // nothing.
            VideoFrameExtractor imageGetter = AddCaptionActivity.this.imageGetter;
            if (imageGetter == null) {
                return;
            }

            // Slot indices start at 0, and slot 0 maps to time 0. With editedDuration 10000 and 5
            // slots, slot 3 maps to 10000 * 3 / 5 = 6000 ms of edited time. That is converted to
            // source time, and getFrameAtTime receives it in microseconds (6000 ms becomes 6000000).
            long timeMillis = (int) ((editedDuration * slotId) / slotSize);
            timeMillis = toSourceTime(timeMillis);
            final Bitmap bmp = imageGetter.getFrameAtTime(timeMillis * 1000, false);
            // When a frame can't be decoded, the slot keeps whatever it already shows.
            if (bmp == null) return;

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The slot may have been rebound to another index during the decode, so the
                    // bitmap is set only if its adapter position still equals the decoded index.
                    if (slot.getAdapterPosition() == slotId) {
                        slot.imageView.setImageBitmap(bmp);
                    }
                }
            });
        }
    }
}
