/*
 * Lets the user mark ranges of a video on a snippet bar and give each range a playback speed, then
 * previews or saves those ranges into the shared edit project. When the player is ready, the
 * stored speed clips are converted, clamped and placed on the bar, and each snippet id is mapped
 * to its speed in speedMap; together with the bar's snippets this is the working state. Dialog
 * confirmation and deletion update speedMap, and they and selection changes call
 * refreshSpeedLabel, which also sets the player's speed. Times move between the bar and the player
 * through toSourceTime and toTimelineTime, which depend on the project's trim or remove-middle
 * data. Thumbnails for the bar are decoded on a background handler thread and posted back to the
 * main thread.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.picture.picker.manager.PickerManager;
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

public class SpeedVideoActivity extends BaseVideoEditActivity implements View.OnClickListener {

    private static final String TAG = "SpeedVideoActivity";


    private SnippetSeekBarContainer snippetBar;
    private TextView leftButton;
    private View rightButton;

    private TextView timeText;
    private TextView leftTimeText;
    private TextView rightTimeText;


    private EditData project;

    /**
     * Render names are given to the player in configurePlayer and, as a copy, to the preview
     * screen, so both receive the same list.
     */
    private final String[] renderNames = {
            "CropRender",
            "RotateRender",
            "SubtitleRender",
            "BackgroundRender",
            "PictureRender"
    };

    /**
     * Speed for each snippet id. A snippet counts as a speed clip only when it has an entry here,
     * and the map's size decides whether speedData is written or cleared on preview and save.
     */
    private final LongSparseArray<Float> speedMap = new LongSparseArray<>();

    private VideoFrameExtractor frameExtractor;
    private CaptionImageHandler captionHandler;


    private View speedLabelLayout;
    private TextView speedText;
    private View deleteButton;

    /**
     * Makes onPlayerReady set up the snippet bar and stored clips only once, even if the player
     * becomes ready again. Running applySpeedSnippets twice would add the stored clips a second
     * time.
     */
    private boolean firstLoad = true;

    @Override
    protected void configurePlayer(VideoEditPlayer VideoEditPlayer) {
        VideoEditPlayer.setRenderNames(renderNames);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished the activity, in which case no layout or
        // project state is set up.
        if (this.isFinishing()) {
            return;
        }
        project = EditProjectManager.getEditData();
        // Later code such as applySpeedSnippets reads project.speedData without a null check, so
        // it is created here when absent.
        if (project.speedData == null) {
            //no speed data,create a new one
            project.speedData = new EditData.SpeedData();
        }
        setContentLayout(R.layout.durec_video_edit_speed_layout);
        initViews();
        initPlayerCallback();
    }

    private void initViews() {
        snippetBar = (SnippetSeekBarContainer) findViewById(R.id.durec_speed_snippetbar_container);
        snippetBar.setNeedOccupyChecker(true);

        snippetBar.setCenterSnippetListener(new SnippetSeekBarListeners.CenterSnippetListener() {
            @Override
            public void onSnippetSelected(SnippetSeekBarListeners.Snippet snippet) {
                refreshSpeedLabel();
            }

            @Override
            public void onSnippetDeselected(SnippetSeekBarListeners.Snippet snippet) {
                refreshSpeedLabel();
            }

            @Override
            public void onSnippetUpdated(SnippetSeekBarListeners.Snippet snippet) {
            }
        });

        snippetBar.setCenterValueChangeListener(new SnippetSeekBarListeners.CenterValueListener() {
            @Override
            public void onCenterValueChanged(long snippetTime) {
                // The bar reports its own time, which is converted for the player. Playback is
                // paused first so that the position listener does not keep moving the bar while
                // the user drags it.
                long time = toTimelineTime(snippetTime);
                pausePlayback();
                seekTo((int) time);
                timeText.setText(RangeSeekBarContainer.formatTime(snippetTime, timelineDuration));
            }
        });

        snippetBar.setSlideListener(new SnippetSeekBarListeners.SnippetSlideListener() {
            private long lastTime = 0;

            @Override
            public void onSlideStart(int i) {
            }

            @Override
            public void onSliding(int whichRange, long timeValue) {
                // Limits label updates to one per 100 ms. lastTime is reset in onSlideEnd, so the
                // first update of the next slide always shows.
                if (System.currentTimeMillis() - lastTime < 100) {
                    return;
                }
                lastTime = System.currentTimeMillis();

                // Range 1 drives the left time label and range 2 the right one; any other value
                // changes neither.
                if (whichRange == 1) {
                    if (leftTimeText.getVisibility() == View.GONE) {
                        leftTimeText.setVisibility(View.VISIBLE);
                    }
                    leftTimeText.setText(RangeSeekBarContainer.formatTime(timeValue, timelineDuration));
                } else if (whichRange == 2) {
                    if (rightTimeText.getVisibility() == View.GONE) {
                        rightTimeText.setVisibility(View.VISIBLE);
                    }
                    rightTimeText.setText(RangeSeekBarContainer.formatTime(timeValue, timelineDuration));
                }
            }

            @Override
            public void onSlideEnd(int i) {
                // Index 0 is reported as a move and any other index as a resize. Both edge labels
                // are hidden again afterwards.
                if (i == 0) {
                    EditAnalytics.reportSnippetMoved("speed");
                } else {
                    EditAnalytics.reportSnippetResized();
                }

                leftTimeText.setVisibility(View.GONE);
                rightTimeText.setVisibility(View.GONE);
                lastTime = 0;
            }
        });
        Resources resources = DuRecorderApplication.getAppContext().getResources();
        snippetBar.setLayoutDimensions(resources.getDimensionPixelSize(appstacks.message.R.id.search_bar),
                resources.getDimensionPixelSize(appstacks.message.R.id.search_badge),
                resources.getDimensionPixelSize(appstacks.message.R.id.scrollView));

        timeText = (TextView) findViewById(R.id.durec_speed_snippetbar_time);
        leftTimeText = (TextView) findViewById(R.id.durec_speed_snippetbar_left_time);
        rightTimeText = (TextView) findViewById(R.id.durec_speed_snippetbar_right_time);

        leftButton = (TextView) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        leftButton.setText(appstacks.message.R.style.Widget_AppCompat_ImageButton);
        rightButton = findViewById(R.id.right_btn);
        rightButton.setOnClickListener(this);

        //speed label and delete button
        speedLabelLayout = findViewById(com.rx2androidnetworking.R.layout.select_dialog_multichoice_material);
        speedText = (TextView) findViewById(com.rx2androidnetworking.R.layout.select_dialog_item_material);
        deleteButton = findViewById(R.id.add_speed_delete);
        deleteButton.setOnClickListener(this);
        refreshSpeedLabel();
    }

    private void initPlayerCallback() {
        VideoEditPlayer playerView = getPlayer();
        playerView.setPlayPositionListener(new BaseEditPlayer.PlayPositionListener() {
            @Override
            public void onPositionChanged(int position, int total) {
                // Player positions are converted back to bar time and clamped to
                // 0..timelineDuration, so the bar's center stays inside its range.
                currentPosition = toSourceTime(position, true);
                timeText.setText(RangeSeekBarContainer.formatTime(currentPosition, timelineDuration));
                snippetBar.setSnippetSeekBarCenterValue(currentPosition);
            }
        });
    }

    /**
     * Last bar time reported by the player. When nothing is selected, getNeighborBounds uses it to
     * find where a new snippet would be inserted.
     */
    private long currentPosition;

    @Override
    protected boolean loadVideo(String filepath) {
        // The extractor is paused right after creation and resumed in onPlayerReady, so thumbnail
        // decoding waits until the player has a duration. An IOException from setDataSource makes
        // the load report failure.
        try {
            createRenderer(filepath);
            if (frameExtractor != null) {
                frameExtractor.pause();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void setupTimeRender() {
        VideoEditPlayer player = getPlayer();
        player.setTimeRenderFlags(6);
    }

    @Override
    protected void onPlayerReady(VideoEditPlayer play) {
        super.onPlayerReady(play);
        // timelineDuration must be computed before initSnippetBar and applySpeedSnippets, since
        // both bound their work by it.
        videoDuration = play.getDuration();
        updateDuration();
        if (frameExtractor != null) {
            frameExtractor.resume();
        }
        if (firstLoad) {
            initSnippetBar();
            applySpeedSnippets();
            firstLoad = false;
        }
        refreshSpeedLabel();
        snippetBar.refresh();
    }

    private void applySpeedSnippets() {
        // Each stored clip is converted to bar time. It is dropped when it lies wholly outside
        // 0..timelineDuration, when it is shorter than 1000 ms after clamping, or when the bar
        // refuses the space. For example, with timelineDuration 10000, a clip at -500..1800 is
        // clamped to 0..1800 and kept, while one at 9500..12000 becomes 9500..10000, only 500 ms,
        // and is dropped.
        if (project.speedData.clips != null) {
            List<EditData.SpeedClip> invalidSnippets = new ArrayList<>();
            //place the stored clips on the snippet bar
            for (EditData.SpeedClip clip : project.speedData.clips) {
                long startTime = toSourceTime(clip.startTime, false);
                long endTime = toSourceTime(clip.endTime, false);
                if (startTime > timelineDuration || endTime <= 0) {
                    //invalid clip
                    invalidSnippets.add(clip);
                    continue;
                }
                if (startTime < 0) {
                    startTime = 0;
                }

                if (endTime > timelineDuration) {
                    endTime = timelineDuration;
                }

                long duration = endTime - startTime;
                if (duration < 1000L) {
                    //can't show this snippet so ignored
                    invalidSnippets.add(clip);
                    continue;
                }

                if (snippetBar.canAddSnippet(startTime, duration)) {
                    // Kept clips take the new snippet id and are stored back in clamped times, so
                    // the project matches what the bar shows.
                    clip.id = snippetBar.addSnippet(startTime, duration);
                    clip.startTime = toTimelineTime(startTime);
                    clip.endTime = toTimelineTime(endTime);
                    speedMap.put(clip.id, clip.speed);
                    Logger.d(TAG, "addSpeedToList: " + clip.toString());
                } else {
                    invalidSnippets.add(clip);
                }
            }
            // Removal waits until after the loop because removing from the list while iterating it
            // with for-each would throw ConcurrentModificationException.
            project.speedData.clips.removeAll(invalidSnippets);
        }
    }

    private long videoDuration = 0;
    /**
     * Length of the edited timeline: the raw videoDuration reduced by the project's trim or
     * remove-middle data. It bounds the bar, thumbnails, dialog ranges and time clamping.
     */
    private long timelineDuration = 0;

    private void updateDuration() {
        timelineDuration = EditTimeUtils.calculateDuration(project.trimData, project.removeMidData, null, videoDuration);
    }

    private void createRenderer(String videoPath) throws IOException {
        frameExtractor = new VideoFrameExtractor();

        // Thumbnails are sized by a dimension resource. setDataSource may throw IOException, which
        // loadVideo turns into a false result.
        int len = getResources().getDimensionPixelOffset(R.dimen.durec_video_edit_snippet_min_side_max_width);
        frameExtractor.setThumbnailSize(len);
        frameExtractor.setDataSource(videoPath);
    }

    public void initSnippetBar() {
        // The null check makes this set-up run at most once. The handler thread created here
        // serves all thumbnail requests and is quit in onDestroy.
        if (captionHandler == null) {
            HandlerThread thread = new HandlerThread("CaptionImageGetHandler");
            thread.start();
            captionHandler = new CaptionImageHandler(thread.getLooper());

            snippetBar.setDuration(timelineDuration);
            snippetBar.setDecoration(new SnippetDecoration.DecorationProvider() {
                @Override
                public int getCount() {
                    // One thumbnail for each started 2000 ms of timeline. For example, 9000 ms
                    // gives ceil(4.5) = 5 slots, and 0 ms gives none.
                    return (int) Math.ceil(1f * timelineDuration / 2000.0F);
                }

                @Override
                public void onBind(final SnippetDecoration.ThumbnailSlot slot, int i) {
                    // Pending requests for the slot's old position and for its new one are both
                    // dropped, so a recycled slot has only its latest request queued; the
                    // message's what carries the position.
                    captionHandler.removeMessages(slot.boundPosition);
                    slot.boundPosition = i;
                    captionHandler.removeMessages(i);
                    Message message = captionHandler.obtainMessage(i, slot);
                    //need decoration count to decide the time.
                    message.arg1 = getCount();
                    message.sendToTarget();
                }
            });

            snippetBar.initDecoration();
        }
    }

    private List<EditData.SpeedClip> buildSpeedList() {
        // Turns every snippet on the bar into a clip with its speed from speedMap and its times in
        // timeline terms, then sorts the clips by start time.
        List<SnippetSeekBarListeners.Snippet> allSnippets = snippetBar.getAllSnippets();
        List<EditData.SpeedClip> speedList = new ArrayList<>(allSnippets.size());
        for (SnippetSeekBarListeners.Snippet snippet : allSnippets) {
            EditData.SpeedClip speed = new EditData.SpeedClip();
            speed.speed = speedMap.get(snippet.id);
            speed.startTime = toTimelineTime(snippet.startTime);
            speed.endTime = toTimelineTime(snippet.endTime);
            speedList.add(speed);
        }
        Collections.sort(speedList, new Comparator<EditData.SpeedClip>() {
            @Override
            public int compare(EditData.SpeedClip o1, EditData.SpeedClip o2) {
                // The difference is clamped to -1..1 before the cast, so a gap beyond the int
                // range cannot flip sign; for example, 5000000000 becomes 1.
                long x = o1.startTime - o2.startTime;
                return (int) (Math.max(Math.min(x, 1), -1));
            }
        });
        return speedList;
    }


    @Override
    public void onClick(View view) {
        // The left button opens the speed dialog for the selected snippet or a new one, the right
        // button opens the preview, and the delete button removes the selected snippet.
        if (view == leftButton) {
            editSelectedSnippet();
        } else if (view == rightButton) {
            openPreview();
        } else if (view == deleteButton) {
            deleteSelectedSnippet();
        }
    }

    private void deleteSelectedSnippet() {
        pausePlayback();
        SnippetSeekBarListeners.Snippet snippet = snippetBar.getSelectedSnippet();
        if (snippet != null) {
            // The speed entry and the bar snippet are removed together to keep the two in step.
            // refreshSpeedLabel then updates the label and player speed for whatever is selected
            // afterwards.
            speedMap.remove(snippet.id);
            snippetBar.removeSnippet(snippet.id);
            refreshSpeedLabel();
        }
        EditAnalytics.reportSpeedDeleted();
    }

    private void openPreview() {

        // The current clips are written into the shared edit data before the preview starts, or
        // speedData is cleared when no snippet has a speed, so the preview sees the unsaved state.
        EditData data = EditProjectManager.getEditData();
        if (speedMap.size() > 0) {
            if (data.speedData == null) {
                data.speedData = new EditData.SpeedData();
            }
            data.speedData.clips = buildSpeedList();
        } else {
            data.speedData = null;
        }

        // A copy of renderNames is passed, so the preview gets its own array rather than this
        // activity's field.
        VideoEditPreviewActivity.launchEdit(this, data, Arrays.copyOf(renderNames, renderNames.length),
                1, "speed", 14);
    }

    private void editSelectedSnippet() {
        pausePlayback();
        SnippetSeekBarListeners.Snippet snippet = snippetBar.getSelectedSnippet();
        showSpeedDialog(snippet);
        EditAnalytics.reportSpeedEditClicked();
    }

    private void showSpeedDialog(SnippetSeekBarListeners.Snippet snippet) {
        // The dialog works in create mode when no snippet is selected or the selected one has no
        // speed yet. Such snippets are removed again if the dialog is cancelled.
        boolean newSnippet = snippet == null || speedMap.get(snippet.id) == null;
        if (newSnippet) {
            // A new snippet needs at least 1000 ms of free bar space, the same minimum that
            // applySpeedSnippets enforces.
            if (!snippetBar.hasFreeSpace(1000L)) {
                ToastUtils.show(R.string.durec_subtitle_duration_limit_prompt);
                return;
            }
            long time = snippetBar.findFreeTime(timelineDuration);
            snippet = snippetBar.addSnippetAt(time);
        }
        // addSnippetAt can yield null, in which case no dialog opens.
        if (snippet == null) {
            return;
        }

        final long key = snippet.id;
        SpeedDialog dialog = new SpeedDialog(this);
        long[] bounds = getNeighborBounds();
        //align to 100ms
        long alignedLeft = snippet.startTime / 100 * 100;
        // For example, an end time of 12345 ms becomes 12300 ms. Both dialog ranges are limited to
        // the gap between the neighbouring snippets.
        long alignedRight = snippet.endTime / 100 * 100;

        dialog.setStartRange(bounds[0], bounds[1], alignedLeft);
        dialog.setEndRange(bounds[0], bounds[1], alignedRight);
        // An existing snippet opens the dialog at its stored speed; a new one uses the dialog's
        // starting speed.
        if (!newSnippet) {
            dialog.setSpeed(speedMap.get(key));
        }
        boolean removeOnCancel = newSnippet;
        dialog.setListener(new SpeedDialog.SpeedDialogListener() {
            @Override
            public void onConfirm(float speed, long leftValue, long rightValue) {
                // Range analytics fire only when a value differs from the aligned start values.
                // The right value is then capped at timelineDuration before the bar and speedMap
                // are updated.
                if (leftValue != alignedLeft || rightValue != alignedRight) {
                    EditAnalytics.reportSpeedRangeChanged();
                }
                rightValue = EditTimeUtils.limitTime(rightValue, timelineDuration);
                snippetBar.updateSnippet(key, leftValue, rightValue);
                speedMap.put(key, speed);
                refreshSpeedLabel();
                EditAnalytics.reportSpeedApplied();
            }

            @Override
            public void onCancel() {
                if (removeOnCancel) {
                    //cancel new add snippet
                    snippetBar.removeSnippet(key);
                }
            }
        });
        dialog.show();
    }

    /**
     * return speed neighbor bounds (exclude)
     */
    private long[] getNeighborBounds() {
        // With nothing selected, the neighbours are the snippets on either side of where
        // currentPosition would be inserted, and a missing neighbour falls back to 0 or
        // timelineDuration. For example, with snippets at 2000..4000 and 8000..9000 and the first
        // one selected, there is no left neighbour, so the bounds are 0 and 8000.
        int index = snippetBar.getSelectedIndex();
        SnippetSeekBarListeners.Snippet left, right;
        if (index == -1) {
            int insertPos = snippetBar.findInsertIndex((int) currentPosition);
            left = snippetBar.getSnippet(insertPos - 1);
            right = snippetBar.getSnippet(insertPos);
        } else {
            left = snippetBar.getSnippet(index - 1);
            right = snippetBar.getSnippet(index + 1);
        }
        long[] bounds = new long[2];
        bounds[0] = left == null ? 0 : left.endTime;
        bounds[1] = right == null ? timelineDuration : right.startTime;
        return bounds;
    }

    private void refreshSpeedLabel() {
        SnippetSeekBarListeners.Snippet snippet = snippetBar.getSelectedSnippet();
        // The player runs at 1x unless the selected snippet has a speed, so playback matches the
        // range being edited. A speed of 1.5 is shown as 1.50x after the localized prefix.
        float speed = 1f;
        if (snippet != null) {
            Float s = speedMap.get(snippet.id);
            if (s != null) {
                String text = String.format(getString(appstacks.message.R.style.Widget_AppCompat_Light_ActionButton_Overflow)
                        + ": %.2fx", s.floatValue());
                speedText.setText(text);
                speedLabelLayout.setVisibility(View.VISIBLE);
                speed = s.floatValue();
            } else {
                speedLabelLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            speedLabelLayout.setVisibility(View.INVISIBLE);
        }
        getPlayer().setPlaybackSpeed(speed);
    }

    @Override
    protected void finishEditing() {
        saveAndFinish();
        EditAnalytics.reportSaved("speed_edit");
    }

    /**
     * Writes the speed clips into the project, stores it and closes the screen.
     */
    private void saveAndFinish() {
        // The same write-back as openPreview, but into this activity's project, which is then
        // saved. speedData becomes null when no snippet has a speed.
        if (speedMap.size() > 0) {
            if (project.speedData == null) {
                project.speedData = new EditData.SpeedData();
            }
            project.speedData.clips = buildSpeedList();
        } else {
            project.speedData = null;
        }
        // Filter clip times in the project are rewritten through source time between the two edit
        // data objects before saving.
        remapSpeeds(EditProjectManager.getEditData(), project);

        EditProjectManager.saveEditData(project);
        finish();
    }

    /**
     * Maps clip times from the original edit data onto the new edit data.
     */
    public void remapSpeeds(EditData originalData, EditData newData) {
        // Only filter clips are changed. Each start and end is converted to source time with
        // originalData and back to timeline time with newData, and nothing happens when there are
        // no filter clips.
        if (newData.filterData == null || newData.filterData.clips == null) {
            return;
        }
        for (EditData.FilterClip clip : newData.filterData.clips) {
            //convert original time to new time
            clip.startTime = EditTimeUtils.toTimelineTime(newData, EditTimeUtils.toSourceTime(originalData, clip.startTime));
            clip.endTime = EditTimeUtils.toTimelineTime(newData, EditTimeUtils.toSourceTime(originalData, clip.endTime));
        }
    }

    @Override
    protected boolean hasChanged() {
        // Different counts mean a change. Otherwise clips are compared pairwise by index against
        // the list from buildSpeedList, which is sorted by start time, so the stored list's order
        // matters. With no stored clips, any speed entry counts as a change.
        if (project.speedData != null && project.speedData.clips != null) {
            if (project.speedData.clips.size() != speedMap.size()) {
                Logger.d(TAG, "speed size different\n");
                Logger.d(TAG, "ori:" + project.speedData.clips.size() + "\n");
                Logger.d(TAG, "new:" + speedMap.size() + "\n");
                return true;
            } else {
                List<EditData.SpeedClip> oldList = project.speedData.clips;
                List<EditData.SpeedClip> newList = buildSpeedList();

                for (int i = 0; i < newList.size(); i++) {
                    if (!oldList.get(i).equals(newList.get(i))) {
                        Logger.d(TAG, "speed content different\n");
                        Logger.d(TAG, "ori:" + oldList.get(i).toString() + "\n");
                        Logger.d(TAG, "new:" + newList.get(i).toString() + "\n");
                        return true;
                    }
                }
                return false;
            }
        } else if (speedMap.size() > 0) {
            Logger.d(TAG, "add speed different\n");
            return true;
        }
        return false;
    }

    /**
     * Runs on the thumbnail HandlerThread. Each message carries a slot position in what, the slot
     * in obj and the slot count in arg1, and one frame is decoded per message off the main thread.
     */
    private class CaptionImageHandler extends Handler {
        CaptionImageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final int position = msg.what;
            final SnippetDecoration.ThumbnailSlot slot = (SnippetDecoration.ThumbnailSlot) msg.obj;
            int shotCount = msg.arg1;
            // The field is read once into a local, so the rest of the method uses the same
            // extractor.
            VideoFrameExtractor extractor = frameExtractor;
            if (extractor == null) {
                return;
            }
            // Slot position 0 maps to time 0. For example, with 10000 ms and 5 slots, position 3
            // maps to 6000 ms. The result is converted to microseconds for getFrameAtTime.
            final int time = (int) (timelineDuration * position / shotCount);
            long timeUs = toTimelineTime((long) time) * 1000L;
            final Bitmap bitmap = extractor.getFrameAtTime(timeUs, false);
            if (bitmap == null) {
                return;
            }
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    // Slots are recycled while scrolling, so a bitmap whose slot now shows another
                    // position is dropped.
                    if (slot.getAdapterPosition() != position) {
                        //reuse, ignore
                        return;
                    }
                    slot.imageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frame decoding stops while the screen is in the background; onPlayerReady resumes it.
        if (frameExtractor != null) {
            frameExtractor.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final VideoFrameExtractor extractor = frameExtractor;
        // Release is posted to the thumbnail thread, so it runs after any frame request already
        // queued there and never during getFrameAtTime. quitSafely still delivers messages already
        // due, including this one. Without a handler thread, the extractor is released directly.
        if (captionHandler != null) {
            if (extractor != null) {
                captionHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        extractor.release();
                    }
                });
            }
            captionHandler.getLooper().quitSafely();
        } else if (extractor != null) {
            extractor.release();
        }
        PickerManager.getInstance().clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for request code 1 saves the current clips and closes this screen as
        // well.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            saveAndFinish();
        }
    }

    /**
     * 转换为原视频时间，需要区别对待两种编辑模式的提取
     */
    private long toSourceTime(long timelineTime, boolean clamp) {
        // Returns the input unchanged when no project is loaded. Trim data takes precedence over
        // remove-middle data, and clamp limits the result to 0..timelineDuration; with 10000 ms, a
        // value of 10400 becomes 10000.
        if (project == null) {
            return timelineTime;
        }
        if (project.trimData != null) {
            timelineTime = EditTimeUtils.toSourceTime(project.trimData, timelineTime, null);
        } else if (project.removeMidData != null) {
            timelineTime = EditTimeUtils.toSourceTime(project.removeMidData, timelineTime, null);
        }
        if (clamp) {
            if (timelineTime < 0) {
                timelineTime = 0;
            }
            if (timelineTime > timelineDuration) {
                timelineTime = timelineDuration;
            }
        }
        return timelineTime;
    }

    /**
     * 转换原视频时间为编辑时间轴时间
     */
    private long toTimelineTime(long sourceTime) {
        // Uses the same precedence as toSourceTime, trim data before remove-middle data, and never
        // clamps.
        if (project == null) {
            return sourceTime;
        }
        if (project.trimData != null) {
            sourceTime = EditTimeUtils.toTimelineTime(project.trimData, sourceTime, null);
        } else if (project.removeMidData != null) {
            sourceTime = EditTimeUtils.toTimelineTime(project.removeMidData, sourceTime, null);
        }
        return sourceTime;
    }

    public static void launch(Context context, String filepath) {
        // NEW_TASK allows launching from a non-activity context, and CLEAR_TOP reuses an existing
        // instance of this screen by clearing activities above it.
        Intent intent = new Intent(context, SpeedVideoActivity.class);
        intent.putExtra("extra_video_path", filepath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "视频变速页面";
    }

    @Override
    protected int getThemeId() {
        return appstacks.message.R.style.Widget_AppCompat_Light_ActionButton_Overflow;
    }

    @Override
    protected int getTitleStyleId() {
        return appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse;
    }
}
