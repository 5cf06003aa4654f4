/*
 * Screen for placing background music clips on an edited video's timeline, previewing them against
 * the video, and saving them into the shared edit project. The video's duration and audio flag are
 * read first, then the frame extractor fills a snippet bar with thumbnails on a background thread.
 * Each music clip is a snippet on that bar and a MusicItem in a map, and both share the same id.
 * Positions move between timeline time (the edited video, shown on the bar) and source time (the
 * player and stored items) through toPlayerPosition and toTimelineTime. Playback events from the
 * video player drive the separate background music player so that the two stay in step.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.music;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.config.DebugConfig;
import com.dravelor.recorder.screen.recorder.main.picture.picker.MusicPickerActivity;
import com.dravelor.recorder.screen.recorder.main.picture.picker.model.PickedMediaItem;
import com.dravelor.recorder.screen.recorder.main.player.audio.AudioPlayer;
import com.dravelor.recorder.screen.recorder.main.player.exo.ExoPlayerWrapper;
import com.dravelor.recorder.screen.recorder.main.videos.edit.VideoEditReporter;
import com.dravelor.recorder.screen.recorder.main.videos.edit.VideoEditStats;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.VideoEditPreviewActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.BaseVideoEditActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditProjectManager;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.BackgroundMusicPlayer;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.VideoEditPlayer;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.util.EditTimeUtils;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.BaseEditPlayer;
import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.RangeSeekBarContainer;
import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.SnippetSeekBarListeners;
import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.SnippetSeekBarContainer;
import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.SnippetDecoration;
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

/**
 * The volume button is added in code rather than in the layout, and this class listens for its
 * clicks along with the delete, action and preview buttons.
 */
public class AddBGMusicActivity extends BaseVideoEditActivity implements View.OnClickListener {

    private static final String TAG = "AddBGMusicActivity";
    private static final int REQ_PICK_MUSIC = 1000;
    private static final int REQ_PREVIEW = 1;
    private static final String EXTRA_VIDEO_PATH = "extra_video_path";

    /**
     * Shared project data from EditProjectManager. Its musicInfo is created in onCreate if absent,
     * so later code reads it without null checks.
     */
    private EditData editData;
    private VideoFrameExtractor frameExtractor;
    private ThumbnailHandler thumbnailHandler;
    private MusicEditDialog musicEditDialog;

    private SnippetSeekBarContainer snippetSeekBarContainer;
    private TextView snippetTimeText, leftTimeText, rightTimeText;
    private View musicInfoContainer;
    private ImageView deleteMusicButton;
    private TextView musicNameText;
    private TextView actionButton;
    private TextView previewButton;
    private ImageView volumeButton;

    /**
     * Snippet currently under the bar's center cursor, or null. It decides whether the action
     * button trims the selected clip or picks a new one.
     */
    private SnippetSeekBarListeners.Snippet selectedSnippet;
    /**
     * Volume for the video's own audio. It is applied with player.setVolume and saved as
     * musicInfo.volume, while each clip keeps its own volume.
     */
    private float volume = 1;
    /**
     * Music clips keyed by snippet id. Iteration follows key order, so collectMusicItems sorts by
     * start time before the list is used elsewhere.
     */
    private final LongSparseArray<EditData.MusicItem> musicItems = new LongSparseArray<>();
    private String[] renderNames = new String[]{"SubtitleRender", "BackgroundRender", "CropRender", "RotateRender", "PictureRender"};
    /**
     * Last playback state reported by the video player, with 2 for buffering and 3 for ready as
     * the state listener and its comments use them.
     */
    private int playerState = 1;
    private long sourceDuration = 0;
    private long totalDuration = 0;
    private BackgroundMusicPlayer bgmPlayer;
    /**
     * Ensures thumbnails and saved snippets are set up only on the first onPlayerReady.
     */
    private boolean needsInit = true;
    private boolean hasAudioTrack;

    /**
     * Reads duration and audio metadata before computing totalDuration, because the edited length
     * is derived from sourceDuration. The extractor stays paused until onPlayerReady resumes it. A
     * failure in setDataSource makes the load report false.
     */
    @Override
    protected boolean loadVideo(String path) {
        loadSourceMetadata(path);
        updateTotalDuration();
        try {
            initFrameExtractor(path);
            if (frameExtractor != null) {
                frameExtractor.pause();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Length of the edited video in ms, used as the bar's range and as the clamp bound in
     * toTimelineTime.
     */
    private void updateTotalDuration() {
        totalDuration = EditTimeUtils.getEditedDuration(editData, sourceDuration);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen. CLEAR_TOP reuses an
     * existing instance on the stack.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, AddBGMusicActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * A missing duration key makes parseLong throw, and any RuntimeException is swallowed, so
     * sourceDuration keeps its earlier value (0 at first) and hasAudioTrack stays false.
     */
    public void loadSourceMetadata(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri);
            sourceDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            // Only the presence of the has-audio key is tested, not its value.
            hasAudioTrack = hasAudio != null;
        } catch (RuntimeException e) {
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ex) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have finished the activity, in which case no state or views
        // are set up.
        if(isFinishing()){
            return;
        }
        editData = EditProjectManager.getEditData();
        // Saved volume is restored when music info exists. Otherwise an empty MusicInfo is
        // attached so that later code can use editData.musicInfo directly.
        if (editData.musicInfo != null) {
            volume = editData.musicInfo.volume;
        } else {
            editData.musicInfo = new EditData.MusicInfo();
        }
        setContentLayout(R.layout.durec_video_edit_add_music_layout);
        // The player is set up before the snippet bar, and its listeners use views that
        // initSnippetBar assigns afterwards.
        initPlayer();
        initSnippetBar();
        setFullscreen(false);
    }

    @Override
    protected void configurePlayer(VideoEditPlayer player) {
        // The preview here uses only these renders. openPreview adds the music render for the full
        // preview.
        player.setRenderNames(renderNames);
    }

    private void initSnippetBar() {
        snippetSeekBarContainer = (SnippetSeekBarContainer) findViewById(R.id.durec_music_snippetbar_container);
        snippetSeekBarContainer.setNeedOccupyChecker(true);
        snippetSeekBarContainer.setCenterSnippetListener(new SnippetSeekBarListeners.CenterSnippetListener() {
            @Override
            public void onSnippetSelected(SnippetSeekBarListeners.Snippet snippet) {
                selectedSnippet = snippet;
                refreshSelectionUi();
            }

            @Override
            public void onSnippetDeselected(SnippetSeekBarListeners.Snippet snippet) {
                selectedSnippet = null;
                refreshSelectionUi();
            }

            @Override
            public void onSnippetDragged(SnippetSeekBarListeners.Snippet snippet) {

            }
        });
        // Moving the bar maps the timeline time to a source position and seeks both the video and
        // the music to it.
        snippetSeekBarContainer.setCenterValueChangeListener(new SnippetSeekBarListeners.CenterValueListener() {
            @Override
            public void onCenterValueChanged(long time) {
                long playerPosition = toPlayerPosition(time);
                seekTo((int) playerPosition);
                bgmPlayer.playAt((int)playerPosition);
                snippetTimeText.setText(RangeSeekBarContainer.formatTime(time, totalDuration));
            }
        });
        snippetSeekBarContainer.setSlideListener(new SnippetSeekBarListeners.SnippetSlideListener() {
            @Override
            public void onSlideStart(int which) {
            }

            // Time of the last handled slide event, used to handle at most one event per 100 ms.
            // Starting at 0 lets the first event of a drag through.
            private long lastSlideTime;

            // which: 0 is the cursor, 1 the left thumb, 2 the right thumb
            @Override
            public void onSlide(int which, long time) {
                long currentTimeMillis = System.currentTimeMillis();
                // Events that arrive within 100 ms of the last handled one are dropped. For
                // example, slides at t=0, 50 and 120 update the labels at 0 and 120 only.
                if (currentTimeMillis - lastSlideTime < 100) {
                    return;
                }
                lastSlideTime = currentTimeMillis;
                if (which == 1) {
                    if (leftTimeText.getVisibility() == View.GONE) {
                        leftTimeText.setVisibility(View.VISIBLE);
                    }
                    leftTimeText.setText(RangeSeekBarContainer.formatTime(time, totalDuration));
                } else if (which == 2) {
                    if (rightTimeText.getVisibility() == View.GONE) {
                        rightTimeText.setVisibility(View.VISIBLE);
                    }
                    rightTimeText.setText(RangeSeekBarContainer.formatTime(time, totalDuration));
                }
            }

            // After any drag, the music restarts at the video's current position so that the two
            // stay in step.
            @Override
            public void onSlideEnd(int which) {
                bgmPlayer.playAt(getPlayer().getCurrentPosition());
                if (which == 0) {
                    VideoEditReporter.logEnter("music");
                } else {
                    // When a thumb drag ends, the selected clip's stored video range is rewritten
                    // from the snippet's new timeline bounds, converted to source time.
                    if (selectedSnippet != null) {
                        EditData.MusicItem music = musicItems.get(selectedSnippet.id);
                        if (music != null) {
                            music.videoStartTime = toPlayerPosition(selectedSnippet.startTime);
                            music.videoEndTime = toPlayerPosition(selectedSnippet.endTime);
                        }
                    }
                    VideoEditReporter.logLeave();
                }
                leftTimeText.setVisibility(View.GONE);
                rightTimeText.setVisibility(View.GONE);
                // Reset so the first slide of the next drag is shown at once.
                lastSlideTime = 0;
            }
        });
        Resources resources = DuRecorderApplication.getAppContext().getResources();
        snippetSeekBarContainer.setLayoutDimensions(resources.getDimensionPixelSize(appstacks.message.R.id.search_bar),
                resources.getDimensionPixelSize(appstacks.message.R.id.search_badge),
                resources.getDimensionPixelSize(appstacks.message.R.id.scrollView));

        snippetTimeText = (TextView) findViewById(R.id.durec_music_snippetbar_time);
        leftTimeText = (TextView) findViewById(R.id.durec_music_snippetbar_left_time);
        rightTimeText = (TextView) findViewById(R.id.durec_music_snippetbar_right_time);
        musicInfoContainer = findViewById(R.id.add_music_info_container);
        musicNameText = (TextView) findViewById(com.rx2androidnetworking.R.layout.notification_template_part_time);
        deleteMusicButton = (ImageView) findViewById(R.id.add_music_delete_mp3);
        deleteMusicButton.setOnClickListener(this);
        actionButton = (TextView) findViewById(com.rx2androidnetworking.R.layout.notification_template_part_chronometer);
        actionButton.setOnClickListener(this);
        previewButton = (TextView) findViewById(R.id.add_music_preview_btn);
        previewButton.setOnClickListener(this);

        // Sets the initial label and info visibility before any snippet exists.
        refreshSelectionUi();
    }

    private void initPlayer() {
        // The music player shares the edit data and starts with the saved items. The state
        // listener later replaces the items with the sorted live list.
        bgmPlayer = new BackgroundMusicPlayer();
        bgmPlayer.setEditData(editData);
        bgmPlayer.setMusicItems(editData.musicInfo.items);
        final VideoEditPlayer player = getPlayer();
        // A music playback error stops both players on the UI thread and shows a toast.
        bgmPlayer.setOnErrorListener(new AudioPlayer.OnErrorListener() {

            @Override
            public void onPlayError(AudioPlayer exoPlayer, final Exception error) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(R.string.durec_play_audio_error);
                        bgmPlayer.stop();
                        player.stop();
                    }
                });

            }
        });
        // Player positions are in source time. They are mapped to the timeline, which is clamped
        // to [0, totalDuration], before the label and bar are updated.
        player.setPlayPositionListener(new BaseEditPlayer.PlayPositionListener() {
            @Override
            public void onPositionChanged(int position, int duration) {
                long timelineTime = toTimelineTime(position);
                snippetTimeText.setText(RangeSeekBarContainer.formatTime(timelineTime, totalDuration));
                snippetSeekBarContainer.setSnippetSeekBarCenterValue(timelineTime);
                // The music is only re-seeked to the video position while the video plays and the
                // last state was 3 (ready).
                if (player.isPlaying() && playerState == 3) {
                    bgmPlayer.seekTo(position);
                }
            }
        });
        player.setPlayerStateListener(new ExoPlayerWrapper.PlayerStateListener() {

            // Set when buffering starts, so that the next ready state restarts the music.
            boolean wasBuffering = false;

            // playWhenReady from the previous callback. A change from false to true is treated as
            // a fresh start.
            boolean wasPlaying = false;

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState, int loadingState) {
                playerState = playbackState;
                // When play is not wanted the music pauses. On a false to true change, the music
                // list is rebuilt in start order, the video volume is applied, and music starts at
                // the current position.
                if (!playWhenReady) {
                    bgmPlayer.pause();
                } else {
                    if (!wasPlaying) {
                        bgmPlayer.setMusicItems(collectMusicItems());
                        player.setVolume(volume);
                        bgmPlayer.playAt(player.getCurrentPosition());
                    }
                }
                // State 2 (buffering) pauses the music and marks it. The next state 3 (ready)
                // resumes it at the video's current position.
                if (playbackState == 2) {
                    wasBuffering = true;
                    bgmPlayer.pause();
                }
                if (wasBuffering && playbackState == 3) {
                    wasBuffering = false;
                    bgmPlayer.playAt(player.getCurrentPosition());
                }
                wasPlaying = playWhenReady;
            }
        });
        // At the end of the video the music is stopped as well.
        player.setOnCompletionListener(new ExoPlayerWrapper.OnCompletionListener() {
            @Override
            public void onCompletion(ExoPlayerWrapper mp) {
                bgmPlayer.stop();
            }
        });

        volumeButton = new ImageView(this);
        // 13.33 dp of padding on every side, converted to pixels by dpToPx.
        int padding = dpToPx(13.33f);
        volumeButton.setPadding(padding, padding, padding, padding);
        volumeButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        volumeButton.setImageResource(R.drawable.durec_volume_btn_selector);
        volumeButton.setVisibility(View.GONE);
        volumeButton.setOnClickListener(this);
        // Hidden at first. onPlayerReady shows it only if the video has audio and no music is
        // placed.
        player.addView(volumeButton);
    }

    @Override
    protected void onPlayerReady(VideoEditPlayer player) {
        super.onPlayerReady(player);
        // Resumes thumbnail extraction that loadVideo or onPause paused.
        if (frameExtractor != null) {
            frameExtractor.resume();
        }
        // Later calls only refresh the selection UI and the bar.
        if (needsInit) {
            setupThumbnails();
            restoreSnippets();
            volumeButton.setVisibility(hasAudioTrack && musicItems.size() <= 0 ? View.VISIBLE : View.GONE);
            needsInit = false;
        }
        refreshSelectionUi();
        snippetSeekBarContainer.refresh();
    }

    /**
     * Rebuilds snippets from saved items by mapping their source range to timeline time. Items
     * that fall fully outside [0, totalDuration] or would overlap an existing snippet are skipped.
     */
    private void restoreSnippets() {
        if (editData.musicInfo.items != null) {
            for (EditData.MusicItem item : editData.musicInfo.items) {
                long startTime = item.videoStartTime;
                long endTime = item.videoEndTime;

                // videoEndTime is an end position rather than a length, so it is mapped like the
                // start.
                long length = endTime;
                long timelineStart = toTimelineTime(startTime);
                long timelineEnd = toTimelineTime(length);

                // toTimelineTime already clamps to [0, totalDuration], so an end at 0 or a start
                // at the full length means the clip lies outside the edited video.
                if (timelineEnd <= 0 || timelineStart >= totalDuration) {
                    continue;
                }

                if (timelineStart < 0) {
                    timelineStart = 0;
                }

                if (timelineEnd > totalDuration) {
                    timelineEnd = totalDuration;
                }

                if (snippetSeekBarContainer.canAddSnippet(timelineStart, timelineEnd - timelineStart)) {
                    // The bar returns a new snippet id, and a fresh item stored under that id
                    // replaces the saved one. For example, a saved range 2000 to 5000 with no
                    // trims gives a snippet at 2000 that is 3000 long.
                    long cursor = snippetSeekBarContainer.addSnippet(timelineStart, timelineEnd - timelineStart);
                    addMusicItem(cursor, item.path, item.name, (int) item.startTime, (int) item.endTime, item.volume, (int) item.videoStartTime, (int) item.videoEndTime, item.loop);
                }
            }
        }
    }

    /**
     * Thumbnail width comes from a dimension resource. setDataSource can throw IOException, which
     * loadVideo turns into a false result.
     */
    private void initFrameExtractor(String path) throws IOException {
        frameExtractor = new VideoFrameExtractor();
        int width = getResources().getDimensionPixelOffset(R.dimen.durec_video_edit_snippet_min_side_max_width);
        frameExtractor.setThumbnailSize(width);
        frameExtractor.setDataSource(path);
    }

    public void setupThumbnails() {
        // Thumbnails are extracted on this dedicated thread. onDestroy quits its looper.
        HandlerThread handlerThread = new HandlerThread("MusicImageGetHandler");
        handlerThread.start();
        thumbnailHandler = new ThumbnailHandler(handlerThread.getLooper());
        snippetSeekBarContainer.setDuration(totalDuration);
        snippetSeekBarContainer.setDecoration(new SnippetDecoration.DecorationProvider() {
            @Override
            public int getCount() {
                // One thumbnail for each 2000 ms of edited video, rounded up. For example,
                // totalDuration 9000 gives ceil(4.5) = 5 slots.
                final int step = 2000;
                return (int) Math.ceil(totalDuration * 1.0f / step);
            }

            @Override
            public void loadThumbnail(final SnippetDecoration.ThumbnailSlot holder, int index) {
                // A recycled slot first drops its pending request for the old index, and any other
                // request for the new index is dropped too. This leaves one queued extraction per
                // visible slot.
                thumbnailHandler.removeMessages(holder.position);
                holder.position = index;
                thumbnailHandler.removeMessages(index);
                // The message carries the index in what, the slot in obj and the slot count in
                // arg1.
                Message msg = thumbnailHandler.obtainMessage(index, holder);
                msg.arg1 = getCount();
                msg.sendToTarget();
            }
        });
        snippetSeekBarContainer.initDecoration();
    }

    /**
     * Runs on the thumbnail thread. Each message extracts one frame and hands it to the UI thread.
     */
    private class ThumbnailHandler extends Handler {
        ThumbnailHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final int index = msg.what;
            final SnippetDecoration.ThumbnailSlot holder = (SnippetDecoration.ThumbnailSlot) msg.obj;
            final int srcFrameCount = msg.arg1;
            // A local copy is taken so that the null check and the use read the same extractor.
            final VideoFrameExtractor mr = frameExtractor;
            if (mr == null) {
                return;
            }
            // This is the timeline time for the thumbnail slot. For example,
            // totalDuration 10000, count 5 and index 3 give 10000 * 3 / 5 = 6000 ms.
            final int frameIndex = (int) (totalDuration * index / srcFrameCount);
            // The slot's timeline time is mapped to source ms and multiplied by 1000, because
            // getFrameAtTime takes microseconds.
            final Bitmap frame = mr.getFrameAtTime(toPlayerPosition(frameIndex) * 1000, false);
            if (frame == null) {
                return;
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bitmap is set only if the slot still shows the same index, since it may
                    // have been recycled while the frame was being extracted.
                    if (holder.getAdapterPosition() == index) {
                        holder.imageView.setImageBitmap(frame);
                    }
                }
            });
        }
    }

    /**
     * Returns a new list of the live items sorted by videoStartTime. The player, the preview and
     * the saved data all use this order, and hasChanged relies on it.
     */
    private List<EditData.MusicItem> collectMusicItems() {
        List<EditData.MusicItem> allMusics = new ArrayList<>();
        for (int i = 0; i < musicItems.size(); i++) {
            allMusics.add(musicItems.valueAt(i));
        }
        Collections.sort(allMusics, new Comparator<EditData.MusicItem>() {
            @Override
            public int compare(EditData.MusicItem o1, EditData.MusicItem o2) {
                // The long difference is clamped to -1, 0 or 1 before the cast to int, so a large
                // gap cannot overflow. For example, a difference of 3000 becomes 1 and -3000
                // becomes -1.
                return (int) Math.max(Math.min(o1.videoStartTime - o2.videoStartTime, 1), -1);
            }
        });
        return allMusics;
    }

    @Override
    public void onClick(View v) {
        if (v == deleteMusicButton) {
            onDeleteClicked();
        } else if (v == actionButton) {
            // The action button trims when a snippet is selected and adds new music otherwise.
            if (selectedSnippet != null) {
                trimSelectedMusic();
            } else {
                pickMusic();
            }
        } else if (v == previewButton) {
            openPreview();
        } else if (v == volumeButton) {
            onVolumeClicked();
        }
    }

    private void onVolumeClicked() {
        pausePlayback();
        showVolumeDialog();
    }

    /**
     * Removes the selected clip if there is one. Once no music remains, the video-volume button
     * comes back if the video has audio.
     */
    private void onDeleteClicked() {
        if (selectedSnippet != null) {
            removeMusic(selectedSnippet.id);
        }
        pausePlayback();
        if (musicItems.size() == 0) {
            getPlayer();
            volumeButton.setVisibility(hasAudioTrack ? View.VISIBLE : View.GONE);
        }
        VideoEditReporter.logCancel();
    }

    /**
     * The dialog may extend the clip only up to the next clip's start. For example, a snippet at
     * 4000 with the next clip at 9000 gives maxPreviewTime 5000.
     */
    private void trimSelectedMusic() {
        pausePlayback();
        EditData.MusicItem music = musicItems.get(selectedSnippet.id);
        if (music != null) {
            int leftProgress = (int) selectedSnippet.startTime;
            int maxRightProgress = clampMaxRight(selectedSnippet.id, leftProgress);
            int maxPreviewTime = maxRightProgress - leftProgress;
            showMusicEditDialog(selectedSnippet.id, maxPreviewTime, music);
        }
    }

    private void pickMusic() {
        pausePlayback();
        // At least 1000 ms of free bar space is required before the picker opens.
        if (!snippetSeekBarContainer.hasFreeSpace(1000L)) {
            ToastUtils.showLong(R.string.durec_subtitle_duration_limit_prompt);
            return;
        }
        VideoEditReporter.logAddClick();
        Intent intent = new Intent(this, MusicPickerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQ_PICK_MUSIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_PICK_MUSIC) {
            if (resultCode == RESULT_OK && data != null) {
                // Only the first picked item is used.
                ArrayList<PickedMediaItem> picked = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                if (picked != null && picked.size() > 0) {
                    onMusicPicked(picked.get(0));
                    VideoEditStats.logAddedMusic();
                }
            }
        } else if (requestCode == REQ_PREVIEW) {
            // A confirmed preview saves and closes this screen too.
            if (resultCode == RESULT_OK) {
                saveAndFinish();
            }
        }
    }

    /**
     * The picked music is added as a centered snippet as long as its duration, and then the edit
     * dialog opens for it. If the bar has no 1000 ms of free space, nothing is added.
     */
    private void onMusicPicked(PickedMediaItem item) {

        volumeButton.setVisibility(View.GONE);

        if (snippetSeekBarContainer.hasFreeSpace(1000L)) {
            long cursor = snippetSeekBarContainer.addSnippetAtCenter(item.getDuration());
            SnippetSeekBarListeners.Snippet snippet = snippetSeekBarContainer.getSnippet(cursor);
            int leftProgress = (int) snippet.startTime;
            int rightProgress = (int) snippet.endTime;
            int maxRightProgress = clampMaxRight(cursor, leftProgress);
            int maxPreviewTime = (int) item.getDuration();

            int availablePreviewTime = maxRightProgress - leftProgress;
            // When the gap up to the next clip is longer than the music, the snippet is stretched
            // to fill the gap and the item loops. For example, music 3000, left 2000 and the next
            // clip at 10000 give available 8000 > 3000, so the right edge becomes 10000 and the
            // loop is on.
            boolean fillDuration = availablePreviewTime > maxPreviewTime;
            rightProgress = fillDuration ? maxRightProgress : rightProgress;

            String path = item.getPath();
            String name = item.getTitle();
            int duration = (int) item.getDuration();
            int startTime = (int) toPlayerPosition(leftProgress);
            int endTime = (int) toPlayerPosition(rightProgress);

            // The item covers the whole track, 0 to its duration, at full clip volume, with the
            // video range in source time.
            addMusicItem(cursor, path, name, 0, duration, 1.0f, startTime, endTime, fillDuration);
            if (fillDuration) {
                snippetSeekBarContainer.updateSnippet(cursor, leftProgress, rightProgress);
            }
            refreshSelectionUi();
            if (DebugConfig.enabled) {
                Logger.log(TAG, "leftProgress:" + leftProgress);
                Logger.log(TAG, "maxRightProgress:" + maxRightProgress);
                Logger.log(TAG, "maxPreviewTime:" + availablePreviewTime);
            }
            // The dialog limit is the free gap to the next clip, not the length of the music.
            showMusicEditDialog(cursor, availablePreviewTime, musicItems.get(cursor));

        }
    }

    /**
     * Returns the earliest timeline start of any other clip that begins after leftProgress, or
     * totalDuration if there is none. For example, left 3000, other clips at 1000 and 7000, and
     * total 12000 give 7000.
     */
    private int clampMaxRight(long cursor, int leftProgress) {
        long maxRightProgress = totalDuration;
        for (int i = 0; i < musicItems.size(); i++) {
            if (cursor == musicItems.keyAt(i)) {
                continue;
            }
            int start = (int) toTimelineTime(musicItems.valueAt(i).videoStartTime);
            if (start <= leftProgress) {
                continue;
            }
            maxRightProgress = Math.min(maxRightProgress, start);
        }

        return (int) maxRightProgress;
    }

    public void showVolumeDialog() {
        // Each change updates the field at once. Confirming only refreshes the UI, and the value
        // is saved later by saveAndFinish or openPreview.
        VolumeDialog volumeDialog = new VolumeDialog(this, getContainer(), volume, new VolumeDialog.OnVolumeListener() {
            @Override
            public void onVolumeChanged(float volume) {
                AddBGMusicActivity.this.volume = volume;
            }

            @Override
            public void onVolumeConfirmed() {
                refreshSelectionUi();
            }

            @Override
            public void onError() {
                ToastUtils.show(R.string.durec_play_audio_error);
            }
        });
        volumeDialog.show();
    }

    private void showMusicEditDialog(final long cursor, final int maxPreviewTime, final EditData.MusicItem item) {
        musicEditDialog = new MusicEditDialog(this, getContainer(), volume,
                (editData.videoInfo != null ? editData.videoInfo.path : null), hasAudioTrack, maxPreviewTime, item,
                new MusicEditDialog.OnMusicEditListener() {
                    @Override
                    public void onChanged(float volume, float musicVolume, boolean repeat, Pair<Integer, Integer> progress) {
                        AddBGMusicActivity.this.volume = volume;

                        int start = (int) toTimelineTime(item.videoStartTime);
                        int leftProgress = progress.first;
                        int rightProgress = progress.second;
                        int actualRightProgress = (int) (rightProgress - leftProgress + start);
                        int actualRepeatRightProgress = repeat ? (int) (maxPreviewTime + start) : (int) Math.min(actualRightProgress, maxPreviewTime + start);

                        snippetSeekBarContainer.updateSnippet(cursor, start, actualRepeatRightProgress);
                        int startTime = (int) toPlayerPosition(start);
                        int endTime = (int) toPlayerPosition(actualRepeatRightProgress);
                        // The item stores the music range and the snippet's bounds mapped back to
                        // source time.
                        updateMusicItem(cursor, progress.first, progress.second, startTime, endTime, musicVolume, repeat);
                    }

                    @Override
                    public void onLoopChanged(boolean loop) {
                        VideoEditReporter.logLoopChanged(loop);
                    }

                    @Override
                    public void onRemove() {
                        removeMusic(cursor);
                        ToastUtils.show(R.string.durec_play_audio_error);
                    }
                });
        musicEditDialog.show();
    }

    /**
     * Music details and the alternate action label appear only when the selected snippet has a
     * music item.
     */
    private void refreshSelectionUi() {
        if (selectedSnippet != null) {
            EditData.MusicItem music = musicItems.get(selectedSnippet.id);
            if (music != null) {
                actionButton.setText(appstacks.message.R.style.Widget_AppCompat_Light_ActionBar_TabView_Inverse);
                musicNameText.setText(music.name);
                musicInfoContainer.setVisibility(View.VISIBLE);
            } else {
                actionButton.setText(appstacks.message.R.style.Base_Widget_AppCompat_Light_ActionBar_Solid);
                musicNameText.setText("");
                musicInfoContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            actionButton.setText(appstacks.message.R.style.Base_Widget_AppCompat_Light_ActionBar_Solid);
            musicNameText.setText("");
            musicInfoContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the clip from both the map and the bar by their shared id and clears the selection.
     */
    private void removeMusic(long cursor) {
        musicItems.remove(cursor);
        snippetSeekBarContainer.removeSnippet(cursor);
        selectedSnippet = null;
        refreshSelectionUi();
    }

    /**
     * The item id equals the snippet id, which keeps the map and the bar in step. startTime and
     * endTime lie inside the music, while videoStart and videoEnd are source positions in the
     * video.
     */
    private void addMusicItem(long cursor, String path, String name, int startTime, int endTime, float musicVolume, int videoStart, int videoEnd, boolean repeat) {
        EditData.MusicItem item = new EditData.MusicItem();
        item.id = cursor;
        item.name = name;
        item.path = path;
        item.startTime = startTime;
        item.endTime = endTime;
        item.volume = musicVolume;
        item.loop = repeat;
        item.videoStartTime = videoStart;
        item.videoEndTime = videoEnd;
        musicItems.put(item.id, item);
        Logger.log(TAG, "addMusicToList:" + item.toString());
    }

    /**
     * An id that is not in the map is ignored.
     */
    private void updateMusicItem(long cursor,int startTime, int endTime, int videoStart, int videoEnd, float musicVolume, boolean repeat) {
        EditData.MusicItem item = musicItems.get(cursor);
        if (item != null) {
            item.startTime = startTime;
            item.endTime = endTime;
            item.volume = musicVolume;
            item.loop = repeat;
            item.videoStartTime = videoStart;
            item.videoEndTime = videoEnd;
            Logger.log(TAG, "updateMusic" + item.toString());
        }
    }

    /**
     * Writes the current state into the shared edit data without saving it, then opens the preview
     * with "BGMRender" added to a copy of the render list, which leaves renderNames unchanged.
     */
    private void openPreview() {
        EditData editData = EditProjectManager.getEditData();
        if (editData.musicInfo == null) {
            editData.musicInfo = new EditData.MusicInfo();
        }
        if (musicItems.size() > 0) {
            editData.musicInfo.items = collectMusicItems();
        } else {
            editData.musicInfo.items = null;
        }
        editData.musicInfo.volume = volume;
        String[] renders = Arrays.copyOf(renderNames, renderNames.length + 1);
        renders[renderNames.length] = "BGMRender";
        VideoEditPreviewActivity.launchEdit(this, editData, renders, REQ_PREVIEW, "addMusic", 14);
        VideoEditReporter.logPreview("music");
    }

    @Override
    protected void finishEditing() {
        saveAndFinish();
        VideoEditReporter.logConfirm("music_edit");
    }

    /**
     * An empty selection is stored as null items, the state hasChanged treats as unchanged when no
     * music is placed.
     */
    private void saveAndFinish() {
        if (musicItems.size() > 0) {
            editData.musicInfo.items = collectMusicItems();
        } else {
            editData.musicInfo.items = null;
        }
        editData.musicInfo.volume = volume;
        EditProjectManager.saveEditData(editData);
        finish();
    }

    /**
     * Compares volume, then item count, then each item in start order. This matches the saved list
     * only if that list is sorted the way collectMusicItems sorts it, as saveAndFinish and
     * openPreview write it.
     */
    @Override
    protected boolean hasChanged() {

        if (editData.musicInfo.volume != volume) {
            Logger.log( TAG, "audio volume different\n");
            Logger.log(TAG, "ori:" + editData.musicInfo.volume + "\n");
            Logger.log(TAG, "new:" + volume + "\n");
            return true;
        }
        if (editData.musicInfo.items != null) {
            if (editData.musicInfo.items.size() != musicItems.size()) {
                Logger.log(TAG, "music size different\n");
                Logger.log( TAG, "ori:" + editData.musicInfo.items.size() +"\n");
                Logger.log(TAG, "new:" + musicItems.size() +"\n");
                return true;
            }
        } else if (musicItems.size() > 0) {
            Logger.log(TAG, "add music different\n");
            return true;
        }

        // When saved items are null, musicItems is empty here, so the loop never reads datas.
        List<EditData.MusicItem> datas = editData.musicInfo.items;
        List<EditData.MusicItem> items = collectMusicItems();
        for (int i = 0; i < items.size(); i++) {
            if (!datas.get(i).equals(items.get(i))) {
                Logger.log(TAG, "music content different\n");
                Logger.log(TAG, "ori:" + datas.get(i).toString() +"\n");
                Logger.log(TAG, "new:" + items.get(i).toString() +"\n");
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the dialog's preview, pauses thumbnail extraction and stops the music while the screen
     * is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (musicEditDialog != null) {
            musicEditDialog.stopPreview();
        }
        if (frameExtractor != null) {
            frameExtractor.pause();
        }
        if (bgmPlayer != null) {
            bgmPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final VideoFrameExtractor extractor = frameExtractor;
        if (bgmPlayer != null) {
            bgmPlayer.stop();
        }
        // The extractor is released on the thumbnail thread, after extractions already queued
        // there. quitSafely lets that queued work finish before the thread ends.
        if (thumbnailHandler != null) {
            if (extractor != null) {
                thumbnailHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        extractor.release();
                    }
                });
            }
            thumbnailHandler.getLooper().quitSafely();
        } else if (extractor != null) {
            extractor.release();
        }
    }

    /**
     * Maps a timeline time to source time through the edit data. It returns the input unchanged
     * when editData is not set.
     */
    private long toPlayerPosition(long time) {
        if (editData == null) {
            return time;
        }
        return EditTimeUtils.toSourceTime(editData, time);
    }

    /**
     * Maps a source position to timeline time and clamps it to [0, totalDuration]. For example,
     * with totalDuration 8000, a mapped value of 9000 becomes 8000 and -50 becomes 0.
     */
    private long toTimelineTime(long pos) {
        if (editData == null) {
            return pos;
        }
        long time = EditTimeUtils.toTimelineTime(editData, pos);
        if (time < 0) {
            time = 0;
        }
        if (time > totalDuration) {
            time = totalDuration;
        }
        return time;
    }

    @Override
    public String getPageTitle() {
        return "添加背景音乐页面";
    }

    @Override
    protected int getThemeId() {
        return appstacks.message.R.style.Base_Widget_AppCompat_Light_ActionBar_Solid;
    }

    @Override
    protected int getTitleStyleId() {
        return appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse;
    }

    /**
     * Rounds the dp value to whole pixels. For example, 13.33 dp at a density of 3 gives 39.99,
     * which rounds to 40 px.
     */
    private int dpToPx(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
