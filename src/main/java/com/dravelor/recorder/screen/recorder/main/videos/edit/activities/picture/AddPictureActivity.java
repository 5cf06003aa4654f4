/*
 * Lets the user place pictures as timed snippets over an edited video and saves them into the
 * shared EditData project. onCreate builds the views, wires the player listeners and loads the
 * project. When the player is ready, the edited duration is computed. On the first ready only,
 * thumbnail loading starts and saved snippets are restored onto the snippet bar and the
 * SnippetEditor. Picking an image through MediaPicker adds a 2 s snippet; preview and save collect
 * the bar snippets back into project.snippetStore. The bar works in edited-timeline time while
 * stored snippets hold source time, converted through EditTimeUtils. A HandlerThread extracts bar
 * thumbnails with VideoFrameExtractor and posts them to the main thread.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.picture;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.config.DebugConfig;
import com.dravelor.recorder.screen.recorder.main.picture.picker.MediaPicker;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.manager.PickerManager;
import com.dravelor.recorder.screen.recorder.main.videos.edit.EditAnalytics;
import com.dravelor.recorder.screen.recorder.main.videos.edit.PictureEditAnalytics;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditProjectManager;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.BaseVideoEditActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.VideoEditPreviewActivity;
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
import java.util.List;

/**
 * The snippet bar owns snippet positions and ids, while the SnippetEditor owns each snippet's
 * picture content; both are keyed by the same snippet id.
 */
public class AddPictureActivity extends BaseVideoEditActivity implements View.OnClickListener {

  /**
   * Created lazily by startThumbnailLoading; onDestroy uses null here to decide whether the
   * extractor is released on the handler thread or directly.
   */
  private AddPictureActivity.ThumbnailHandler thumbnailHandler;
  private SnippetSeekBarContainer snippetContainer;
  private TextView timeText;
  private TextView leftTimeText;
  private TextView rightTimeText;
  private TextView addButton;
  private View previewButton;
  private SnippetEditor snippetEditor;

  /**
   * Center-snippet selection from the bar listener is ignored until the player's ready callback
   * sets this; onPause clears it so the next ready reselects.
   */
  private boolean centerSnippetsLoaded = false;
  /**
   * Makes thumbnail setup and snippet restoring run only on the first onPlayerReady, since the
   * player can become ready again.
   */
  private boolean firstLoad = true;
  private long videoDuration = 0L;
  /**
   * Length of the edited timeline; every bar value, label and clamp in this class is measured
   * against it, so it must be set before the bar is used.
   */
  private long editDuration = 0L;
  private long currentPosition;
  /**
   * Renders the player uses here; preview appends "PictureRender" to a copy, leaving this array
   * unchanged.
   */
  private String[] renderNames =
        new String[] {"BGMRender", "BackgroundRender", "CropRender", "RotateRender"};
  /**
   * Shared project from EditProjectManager; after onCreate its snippetStore is non-null until
   * collected snippets turn out empty.
   */
  private EditData project;
  /**
   * Read by the thumbnail thread as well; onDestroy nulls it before releasing so late requests
   * stop.
   */
  private VideoFrameExtractor imageLoader;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The base class may already be finishing; returning skips all view and player setup, which is
    // why later methods null-check fields.
    if (isFinishing()) {
      return;
    }
    setContentLayout(R.layout.durec_video_edit_add_picture_layout);
    initViews();
    initPlayerListeners();
    project = EditProjectManager.getEditData();
    // restoreSnippets reads snippetStore.snippets without a store check, so the store must exist
    // before the player becomes ready.
    if (project.snippetStore == null) {
      project.snippetStore = new EditData.SnippetStore();
    }
    setFullscreen(false);
  }

  @Override
  protected void configurePlayer(VideoEditPlayer player) {
    player.setRenderNames(renderNames);
  }

  private void initViews() {
    snippetContainer = (SnippetSeekBarContainer) findViewById(R.id.durec_picture_snippetbar_container);
    snippetContainer.setNeedOccupyChecker(false);
    snippetContainer.setCenterSnippetListener(new SnippetSeekBarListeners.CenterSnippetListener() {
      @Override
      public void onSnippetSelected(SnippetSeekBarListeners.Snippet snippet) {
        // Before the player is ready this is skipped; the ready callback selects the center
        // snippets itself.
        if (centerSnippetsLoaded) {
          snippetEditor.selectSnippet(snippet.id);
        }
      }

      @Override
      public void onSnippetDeselected(SnippetSeekBarListeners.Snippet snippet) {
        snippetEditor.onSnippetDeselected(snippet.id);
      }

      @Override
      public void onSnippetReleased(SnippetSeekBarListeners.Snippet snippet) {
        snippetEditor.onSnippetReleased(snippet.id);
      }
    });
    // value is in edited-timeline time and is converted to source time before seeking the player.
    snippetContainer.setCenterValueChangeListener((value) -> {
      long time = toSourceTime(value);
      pausePlayback();
      seekTo((int) time);
      timeText.setText(RangeSeekBarContainer.formatTime(value, editDuration));
      snippetEditor.setEnabled(true);
    });
    snippetContainer.setSlideListener(new SnippetSeekBarListeners.SnippetSlideListener() {
      // Per-listener timestamp used by the throttle below.
      private long lastUpdate = 0L;

      @Override
      public void onSlideStart(int which) {

      }

      @Override
      public void onSlideUpdate(int which, long value) {
        // Throttle time label updates to at most one every 100 ms
        if (System.currentTimeMillis() - lastUpdate < 100L) {
          return;
        }
        lastUpdate = System.currentTimeMillis();
        // which 1 drives the left label and which 2 the right one; any other value updates no
        // label.
        if (which == 1) {
          if (leftTimeText.getVisibility() == View.GONE) {
            leftTimeText.setVisibility(View.VISIBLE);
          }
          leftTimeText.setText(RangeSeekBarContainer.formatTime(value, editDuration));
        } else if (which == 2) {
          if (rightTimeText.getVisibility() == View.GONE) {
            rightTimeText.setVisibility(View.VISIBLE);
          }
          rightTimeText.setText(RangeSeekBarContainer.formatTime(value, editDuration));
        }
      }

      @Override
      public void onSlideEnd(int which) {
        // A which of 0 ends without logging, but both labels are still hidden.
        if (which != 0) {
          PictureEditAnalytics.logSlideEnd();
        }
        leftTimeText.setVisibility(View.GONE);
        rightTimeText.setVisibility(View.GONE);
        // Resetting lets the first update of the next slide show at once instead of being
        // throttled.
        lastUpdate = 0L;
      }
    });
    Resources resources = DuRecorderApplication.getAppContext().getResources();
    snippetContainer.setLayoutDimensions(resources.getDimensionPixelSize(appstacks.message.R.id.search_bar),
        resources.getDimensionPixelSize(appstacks.message.R.id.search_badge),
        resources.getDimensionPixelSize(appstacks.message.R.id.scrollView));
    timeText = (TextView) findViewById(R.id.durec_picture_snippetbar_time);
    leftTimeText = (TextView) findViewById(R.id.durec_picture_snippetbar_left_time);
    rightTimeText = (TextView) findViewById(R.id.durec_picture_snippetbar_right_time);
    addButton = (TextView) findViewById(R.id.durec_picture_add);
    addButton.setOnClickListener(this);
    previewButton = findViewById(R.id.durec_picture_preview);
    previewButton.setOnClickListener(this);
    snippetEditor = new SnippetEditor(this,
        new SnippetEditor.SnippetEditorListener() {
          @Override
          public void onScrub(long position) {
            // Logging happens only when the bar reports the position can be occupied.
            if (snippetContainer.canOccupy(position)) {
              PictureEditAnalytics.logCenterAdded();
            }
          }

          @Override
          public void onEditCommit(long position) {
            // The bar center moves first, then the editor seeks to the same position so both stay
            // in step.
            snippetContainer.moveCenterTo(position);
            snippetEditor.seekTo(position);
            PictureEditAnalytics.logCenterMoved();
          }

          @Override
          public void onSeek(long seekTime) {
            // Opens the range cropper for whichever snippet covers seekTime, if any.
            showSnippetCropper(seekTime);
            PictureEditAnalytics.logSeek();
          }
        });
  }

  /**
   * Must run after initViews, since these listeners use timeText, snippetContainer and
   * snippetEditor.getListener().
   */
  private void initPlayerListeners() {
    VideoEditPlayer player = getPlayer();
    player.setPlayPositionListener((pos, len) -> {
      // The player reports source positions; they are mapped to the edited timeline and clamped to
      // [0, editDuration] before driving the label and bar center.
      currentPosition = toVideoTime(pos, true);
      timeText.setText(RangeSeekBarContainer.formatTime(currentPosition, editDuration));
      snippetContainer.setSnippetSeekBarCenterValue(currentPosition);
    });
    player.setControllerVisibilityListener((visibility, oldVisibility, newVisibility) -> {
      // The editor is disabled while the player controller is visible and enabled when it hides.
      if (visibility) {
        snippetEditor.setEnabled(false);
      } else {
        snippetEditor.setEnabled(true);
      }
    });
    player.setPlayerCallback(snippetEditor.getListener());
    // On the first ready after creation or after onPause, every snippet under the bar center is
    // selected in the editor.
    player.setReadyCallback(() -> {
      if (!centerSnippetsLoaded) {
        centerSnippetsLoaded = true;
        List<SnippetSeekBarListeners.Snippet> centerSnippets = snippetContainer.getCenterSnippets();
        for (SnippetSeekBarListeners.Snippet snippet : centerSnippets) {
          snippetEditor.selectSnippet(snippet.id);
        }
      }
    });
  }

  @Override
  protected boolean loadVideo(String videoPath) {
    // Returns false when the extractor cannot open the path, which setDataSource signals with
    // IOException.
    try {
      setupImageLoader(videoPath);
      if (imageLoader != null) {
        imageLoader.resume();
      }
      return true;
    } catch (IOException e) {
    }
    return false;
  }

  @Override
  protected void onPlayerReady(VideoEditPlayer player) {
    super.onPlayerReady(player);
    // The order matters: videoDuration feeds updateDuration, and the resulting editDuration is
    // used by startThumbnailLoading and restoreSnippets.
    videoDuration = player.getDuration();
    updateDuration();
    if (imageLoader != null) {
      imageLoader.resume();
    }
    if (firstLoad) {
      startThumbnailLoading();
      restoreSnippets();
      firstLoad = false;
    }
    snippetContainer.refresh();
  }

  private void restoreSnippets() {
    if (project.snippetStore.snippets != null) {
      List<EditData.SnippetInfo> invalidInfos = new ArrayList<>();
      for (EditData.SnippetInfo info : project.snippetStore.snippets) {
        // Times are mapped without clamping so snippets that fall fully outside the edit can be
        // detected and dropped.
        long start = toVideoTime(info.startTime, false);
        long end = toVideoTime(info.endTime, false);
        // Snippets starting after the edit's end, or ending at or before 0, are dropped; the rest
        // are clamped into [0, editDuration].
        if (start > editDuration || end <= 0L) {
          invalidInfos.add(info);
          continue;
        }
        if (start < 0) {
          start = 0;
        }
        if (end > editDuration) {
          end = editDuration;
        }
        // With editDuration 10000, a stored span of 9500..12000 clamps to 9500..10000, giving 500
        // ms; anything under 1000 ms is dropped.
        long duration = end - start;
        if (duration < 1000L) {
          invalidInfos.add(info);
          continue;
        }
        if (duration < 1000L) {
          invalidInfos.add(info);
          continue;
        }
        // A snippet without crop info, or one the bar refuses to place, is dropped as well.
        if (info.cropInfo == null) {
          invalidInfos.add(info);
        } else if (snippetContainer.canAddSnippet(start, duration)) {
          // On success the new bar id and the clamped bounds, converted back to source time, are
          // written into the stored info before the editor restores it.
          info.snippetId = snippetContainer.addSnippet(start, duration);
          info.startTime = toSourceTime(start);
          info.endTime = toSourceTime(end);
          snippetEditor.restoreSnippet(info);
        } else {
          invalidInfos.add(info);
        }
      }
      // Dropped entries are removed after the loop, since removing while iterating the list would
      // throw ConcurrentModificationException.
      project.snippetStore.snippets.removeAll(invalidInfos);
    }
  }

  @Override
  protected void onPlayerStart(VideoEditPlayer player) {
    snippetEditor.setEnabled(true);
  }

  private void setupImageLoader(String path) throws IOException {
    imageLoader = new VideoFrameExtractor();
    int width = getResources()
        .getDimensionPixelOffset(R.dimen.durec_video_edit_snippet_min_side_max_width);
    imageLoader.setThumbnailSize(width);
    // Throws IOException on an unreadable path, which loadVideo turns into false.
    imageLoader.setDataSource(path);
  }

  public void startThumbnailLoading() {
    // Guards so only one background thread and one decoration are ever created.
    if (thumbnailHandler == null) {
      HandlerThread thread = new HandlerThread("PictureImageGetHandler");
      thread.start();
      thumbnailHandler = new AddPictureActivity.ThumbnailHandler(thread.getLooper());
      // The bar needs the edited duration before its decoration is initialized.
      snippetContainer.setDuration(editDuration);
      snippetContainer.setDecoration(new SnippetDecoration.DecorationProvider() {
        @Override
        public int getCount() {
          // One thumbnail per two seconds of edited video
          return (int) Math.ceil(1.0f * editDuration / 2000.0f);
        }

        @Override
        public void requestThumbnail(
            SnippetDecoration.ThumbnailSlot slot, int pos) {
          // A slot's message "what" is its position; dropping the request for the slot's old
          // position and any request for the new one means a recycled slot keeps only its latest
          // request.
          thumbnailHandler.removeMessages(slot.position);
          slot.position = pos;
          thumbnailHandler.removeMessages(pos);
          Message msg = thumbnailHandler.obtainMessage(pos, slot);
          // arg1 carries the slot count so the handler can map the position to a time.
          msg.arg1 = getCount();
          msg.sendToTarget();
        }
      });
      snippetContainer.initDecoration();

    }
  }

  @Override
  public void onClick(View v) {
    if (v == addButton) {
      onAddClicked();
    } else if (v == previewButton) {
      onPreviewClicked();
    }
  }

  private void onAddClicked() {
    pausePlayback();
    snippetEditor.setEnabled(true);
    // A picture needs at least 1000 ms of free bar space; otherwise a toast is shown. The click is
    // logged either way.
    if (snippetContainer.hasFreeSpace(1000L)) {
      openPicker();
    } else {
      ToastUtils.showToast(R.string.durec_subtitle_duration_limit_prompt);
    }
    PictureEditAnalytics.logAddClick();
  }

  public void openPicker() {
    // Opens the picker for one image with camera, video and GIF hidden; the result comes back in
    // onActivityResult under request code 256.
    MediaPicker.getInstance()
        .setShowCamera(false)
        .setMaxCount(1)
        .setMediaType(1)
        .setShowVideo(false)
        .setShowGif(false)
        .start(this, 256);
  }

  public void showSnippetCropper(long time) {
    // Nothing is shown when no snippet lies at time.
    SnippetCropper cropper = new SnippetCropper(this);
    SnippetSeekBarListeners.Snippet selectedSnippet = snippetContainer.findSnippetAt(time);
    if (selectedSnippet == null) {
      return;
    }
    // Round the snippet bounds down to 100 ms steps
    long startMs = (selectedSnippet.startTime / 100L) * 100L;
    long endMs = (selectedSnippet.endTime / 100L) * 100L;
    cropper.setStartRange(0L, editDuration, startMs);
    cropper.setEndRange(0L, editDuration, endMs);
    cropper.setCropListener(new SnippetCropper.CropListener() {
      @Override
      public void onCropChanged(long fixedStart, long moveEndTo) {
        // Compared with the rounded bounds, so an edit is logged only when either end moved; for
        // example, a start of 12345 rounds to 12300, and a callback passing back 12300 logs
        // nothing.
        if (fixedStart != startMs || moveEndTo != endMs) {
          PictureEditAnalytics.logSnippetEdited();
        }
        // The new end passes through EditTimeUtils.limitTime with editDuration before the bar
        // snippet is updated.
        long edit = EditTimeUtils.limitTime(moveEndTo, editDuration);
        snippetContainer.updateSnippet(selectedSnippet.id, fixedStart, edit);
      }

      @Override
      public void onCropDismissed() {

      }
    });
    cropper.show();
  }

  private void onPreviewClicked() {
    EditData project = EditProjectManager.getEditData();
    List<EditData.SnippetInfo> infos = collectSnippets();
    // Writes the current snippets into the shared project without persisting it; an empty bar
    // clears the store.
    if (infos.size() > 0) {
      if (project.snippetStore == null) {
        project.snippetStore = new EditData.SnippetStore();
      }
      project.snippetStore.snippets = infos;
    } else {
      project.snippetStore = null;
    }
    // A one-longer copy leaves the last slot free for "PictureRender".
    String[] previewRenders = Arrays.copyOf(renderNames, renderNames.length + 1);
    previewRenders[renderNames.length] = "PictureRender";
    VideoEditPreviewActivity.launchEdit(this, project, previewRenders,
        1, "addPicture",
        14);
    EditAnalytics.logAddSource("image");
  }

  private List<EditData.SnippetInfo> collectSnippets() {
    List<EditData.SnippetInfo> list = new ArrayList<>();
    List<SnippetSeekBarListeners.Snippet> snippets = snippetContainer.getAllSnippets();
    for (SnippetSeekBarListeners.Snippet snippet : snippets) {
      EditData.SnippetInfo info = new EditData.SnippetInfo();
      // The editor fills each snippet's content by id, then the bar bounds are converted from
      // edited-timeline time to source time.
      snippetEditor.fillSnippetInfo(snippet.id, info);
      info.startTime = toSourceTime(snippet.startTime);
      info.endTime = toSourceTime(snippet.endTime);
      list.add(info);
    }
    // Sort by start time
    Collections.sort(list,
        (lhs, rhs) -> (int) Math.max(Math.min(lhs.startTime - rhs.startTime, 1L), -1L));
    return list;
  }

  @Override
  protected void finishEditing() {
    saveAndExit();
  }

  private void saveAndExit() {
    List<EditData.SnippetInfo> infos = collectSnippets();
    // An empty result stores null, which hasChanged later treats as having no snippets.
    if (infos.size() > 0) {
      if (project.snippetStore == null) {
        project.snippetStore = new EditData.SnippetStore();
      }
      project.snippetStore.snippets = infos;
    } else {
      project.snippetStore = null;
    }
    EditProjectManager.saveEditData(project);
    finish();
  }

  @Override
  protected boolean hasChanged() {
    // Reports no change when onCreate returned before setup.
    if (project == null || snippetContainer == null) {
      return false;
    }
    List<SnippetSeekBarListeners.Snippet> snippets = snippetContainer.getAllSnippets();
    EditData.SnippetStore oriSnippets = project.snippetStore;
    if (oriSnippets != null && oriSnippets.snippets != null) {
      // A count mismatch is a change; otherwise the lists are compared element by element in
      // order, using SnippetInfo.equals.
      if (oriSnippets.snippets.size() != snippets.size()) {
        if (DebugConfig.enabled) {
          Logger.debug("AddPic", "picture size different" + '\n');
          Logger.debug("AddPic", "ori:" + oriSnippets.snippets.size() + '\n');
          Logger.debug("AddPic", "new:" + snippets.size() + '\n');
        }
        return true;
      } else {
        List<EditData.SnippetInfo> oldSnippets = oriSnippets.snippets;
        List<EditData.SnippetInfo> newSnippets = collectSnippets();
        for (int i = 0; i < newSnippets.size(); i++) {
          if (!oldSnippets.get(i).equals(newSnippets.get(i))) {
            if (DebugConfig.enabled) {
              Logger.debug("AddPic", "picture content different" + '\n');
              Logger.debug("AddPic", "ori:" + oldSnippets.get(i).toString() + '\n');
              Logger.debug("AddPic", "new:" + newSnippets.get(i).toString() + '\n');
            }
            return true;
          }
        }
      }
    } else if (snippets.size() > 0) {
      Logger.debug("AddPic", "add picture different" + '\n');
      return true;
    }
    return false;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (imageLoader != null) {
      imageLoader.pause();
    }
    // Cleared so the ready callback reselects center snippets after the activity resumes.
    centerSnippetsLoaded = false;
    // Null when onCreate returned early; the center snippets are deselected in the editor while
    // paused.
    if (snippetEditor != null) {
      List<SnippetSeekBarListeners.Snippet> centerSnippets = snippetContainer.getCenterSnippets();
      for (SnippetSeekBarListeners.Snippet snippet : centerSnippets) {
        snippetEditor.onSnippetDeselected(snippet.id);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    final VideoFrameExtractor loader = imageLoader;
    // Nulling the field first makes the thumbnail handler stop extracting for any request that
    // still runs.
    imageLoader = null;
    if (thumbnailHandler != null) {
      // Pending thumbnail requests are dropped, and release is posted to the handler thread so it
      // runs after any extraction in progress; quitSafely lets that posted release run before the
      // looper stops.
      thumbnailHandler.removeCallbacksAndMessages(null);
      if (loader != null) {
        thumbnailHandler.post(loader::release);
      }
      thumbnailHandler.getLooper().quitSafely();
    } else if (loader != null) {
      loader.release();
    }
    PickerManager.getInstance().clear();
  }

  public static void launch(Context context, String videoPath) {
    Intent intent = new Intent(context, AddPictureActivity.class);
    intent.putExtra("extra_video_path", videoPath);
    // CLEAR_TOP reuses an existing instance on the task stack, and NEW_TASK lets a non-activity
    // context start it.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  private void updateDuration() {
    editDuration = EditTimeUtils.getEditedDuration(project, videoDuration);
  }

  /**
   * With needPositive the result is clamped to [0, editDuration]; for example, with editDuration
   * 10000, 10500 becomes 10000. Without a project, times pass through unchanged.
   */
  private long toVideoTime(long sourceTime, boolean needPositive) {
    if (project == null) {
      return sourceTime;
    }
    long time = EditTimeUtils.toTimelineTime(project, sourceTime);
    if (needPositive) {
      if (time < 0L) {
        time = 0L;
      }
      if (time > editDuration) {
        time = editDuration;
      }
    }
    return time;
  }

  private long toSourceTime(long videoTime) {
    if (project == null) {
      return videoTime;
    }
    return EditTimeUtils.toSourceTime(project, videoTime);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 with RESULT_OK saves the snippets and closes this page.
    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        saveAndExit();
      }

    } else if (requestCode == 256 && resultCode == RESULT_OK && data != null) {
      // Only the first selected item is used.
      ArrayList<MediaItem> medias = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
      if (medias != null && medias.size() > 0) {
        MediaItem media = medias.get(0);
        final String path = media.getPath();
        if (!TextUtils.isEmpty(path)) {
            // The new picture gets 2000 ms at the free time the bar finds; the editor binds the
            // path to the returned id and selects it.
            long pos= snippetContainer.findFreeTime(2000L);
            long id = snippetContainer.addSnippet(pos, 2000L);
            snippetEditor.addSnippet(id,path);
            snippetEditor.selectSnippet(id);
            PictureEditAnalytics.logPickerResult();
        }
      }
    }
  }

  @Override
  public String getPageTitle() {
    return "添加图片页面";
  }

  @Override
  protected int getThemeId() {
    return appstacks.message.R.style.Base_Widget_AppCompat_Light_ActionBar;
  }

  @Override
  protected int getTitleStyleId() {
    return appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse;
  }

  // Extracts snippet bar thumbnails on a background thread and posts them to the main thread
  private class ThumbnailHandler extends Handler {
    ThumbnailHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      int position = msg.what;
      SnippetDecoration.ThumbnailSlot slot =
          (SnippetDecoration.ThumbnailSlot) msg.obj;
      int slotCount = msg.arg1;

      // Read fresh on each message, because onDestroy may have nulled it.
      VideoFrameExtractor imageLoader = AddPictureActivity.this.imageLoader;
      if (imageLoader == null) {
        return;
      }
      // Slot positions start at 0, so slot 0 maps to time 0. With editDuration 10000 and 5 slots,
      // position 3 gives 10000 * 3 / 5 = 6000 ms on the edited timeline.
      int sliceTime = (int) (editDuration * position / slotCount);
      // The edited-timeline slice is mapped to source time and scaled by 1000 from its millisecond
      // value before extraction.
      Bitmap bitmap = imageLoader.getFrameAtTime(toSourceTime(sliceTime) * 1000L,
          false);
      if (bitmap == null) {
        return;
      }
      ThreadUtils.postToMain(() -> {
        // The slot may have been recycled to another position while the frame was extracted, so
        // the bitmap is set only if it still shows this position.
        if (slot.getAdapterPosition() == position) {
          slot.imageView.setImageBitmap(bitmap);
        }
      });
    }
  }
}
