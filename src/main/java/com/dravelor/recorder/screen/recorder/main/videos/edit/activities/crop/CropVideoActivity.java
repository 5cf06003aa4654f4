/*
 * Lets the user drag a crop box over the playing video and keeps that box as fractions of the
 * video size for the shared edit project. The crop view sits on the player as an overlay. Each
 * size change of the video view maps the stored fractions to pixels and re-seeds the overlay, and
 * each drag start and end maps the pixels back into cropRect. On preview or finish, cropRect is
 * written into the edit data, and a full-frame box is stored as no crop. On finish, a changed crop
 * also drops a background or intro/outro template that no longer fits, resizes caption and picture
 * overlays, then saves.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.picture.crop.CropController;
import com.dravelor.recorder.screen.recorder.main.picture.crop.CropImageView;
import com.dravelor.recorder.screen.recorder.main.player.exo.DuExoGLVideoView;
import com.dravelor.recorder.screen.recorder.main.videos.edit.EditAnalytics;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditProjectManager;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.BaseVideoEditActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.VideoEditPreviewActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.caption.CaptionOverlayHelper;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro.IntroOutroManager;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.picture.PictureEditActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.VideoEditPlayer;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;

import java.util.Arrays;

public class CropVideoActivity extends BaseVideoEditActivity implements View.OnClickListener {

    /**
     * Render chain used while cropping; the crop render is appended only for preview, so the
     * player here shows the uncropped frame.
     */
    private final String[] renderKeys = new String[] {
            "RotateRender"
    };
    private TextView previewButton;
    private CropImageView cropImageView;
    private EditData editInfo;
    /**
     * Working crop box in fractions of the video size, 0..1 per axis; it starts as a copy of the
     * stored box, so drags don't touch the project until it is saved.
     */
    private RectF cropRect;
    /**
     * Last reported pixel size of the video view; it stays zero until the first size callback, and
     * saveCropRect ignores drags until then.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate may already have finished the activity; setup stops here in that case.
        if (isFinishing()) {
            return;
        }
        setContentLayout(R.layout.durec_video_edit_crop_video_layout);
        initCropView();
        initPlayer();
        editInfo = EditProjectManager.getEditData();
        // A project without a crop gets a full-frame box, so cropRect and hasChanged always have a
        // rect to read.
        if (editInfo.cropInfo == null) {
            editInfo.cropInfo = new EditData.CropInfo();
            editInfo.cropInfo.rect = new RectF(0 , 0, 1, 1);
        }
        cropRect = new RectF(editInfo.cropInfo.rect);
    }

    @Override
    protected void configurePlayer(VideoEditPlayer player) {
        player.setRenderNames(renderKeys);
    }

    private void initCropView() {
        previewButton = (TextView) findViewById(R.id.crop_preview_btn);
        previewButton.setOnClickListener(this);
        cropImageView = new CropImageView(this);
        cropImageView.setOnCropImageViewListener(new CropImageView.CropImageListener() {
            @Override
            public void onCropStart() {
                // The box is saved at drag start and end only; onCropMove does nothing, so
                // intermediate positions are not kept.
                saveCropRect(cropImageView.getCropRect());
                EditAnalytics.trackCropStart();
            }

            @Override
            public void onCropMove(float x, float y) {
            }

            @Override
            public void onCropEnd() {
                saveCropRect(cropImageView.getCropRect());
                EditAnalytics.trackCropEnd();
            }

            @Override
            public void onCropRelease(float x, float y) {
            }
        });
    }

    private void initPlayer() {
        VideoEditPlayer player = this.getPlayer();
        player.setOnVideoViewSizeChangedListener(new DuExoGLVideoView.OnVideoViewSizeChangedListener() {
            @Override
            public void onVideoViewSizeChanged(int width, int height) {
                videoWidth = width;
                videoHeight = height;
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                cropImageView.setLayoutParams(lp);
                // Fractions to pixels: (0.25, 0, 0.75, 1) on an 800x600 view gives (200, 0, 600,
                // 600).
                RectF rectF = new RectF(cropRect.left * width, cropRect.top * height, cropRect.right * width, cropRect.bottom * height);
                applyCrop(new Rect(0, 0, width, height), rectF);
            }
        });
        player.addOverlayView(cropImageView);
    }

    @Override
    protected void onPlayerResumed(VideoEditPlayer player) {
        player.setControllerFullScreenVisible(false);
    }

    private void applyCrop(Rect videoRect, RectF cropRect) {
        cropImageView.resetCrop();
        cropImageView.setCropArea(videoRect, cropRect);
        cropImageView.setHandleLocation(CropController.CropHandle.In);
        cropImageView.setLimitSize(true);
    }

    /**
     * Inverse of the size-callback mapping: pixel 200 on an 800-wide view becomes 0.25.
     */
    private void saveCropRect(Rect rect) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        } else {
            cropRect.left = 1.0f * rect.left / videoWidth;
            cropRect.right = 1.0f * rect.right / videoWidth;
            cropRect.top = 1.0f * rect.top / videoHeight;
            cropRect.bottom = 1.0f * rect.bottom / videoHeight;
        }
    }


    @Override
    public void onClick(View view) {
        if (view == previewButton) {
            openPreview();
        }
    }

    private void openPreview() {
        EditData editData = EditProjectManager.getEditData();
        saveCropToEditInfo(editData);
        // Works on a copy, so the crop render is added only for the preview and renderKeys stays
        // the player's chain.
        String[] keys = Arrays.copyOf(renderKeys, renderKeys.length + 1);
        keys[renderKeys.length] = "CropRender";
        // Request code 1 is the one onActivityResult checks; a RESULT_OK return from preview saves
        // and closes this screen.
        VideoEditPreviewActivity.launchEdit(this, editData, keys, 1, "crop", 14);
        EditAnalytics.trackPreview("crop");
    }

    @Override
    protected void finishEditing() {
        saveAndFinish();
        EditAnalytics.trackEditFinished("crop_edit");
    }

    private void saveAndFinish() {
        // Shared data is touched only when the box differs from the stored one; the screen closes
        // either way.
        if (hasChanged()) {
            saveCropToEditInfo(editInfo);
            // Runs after the crop is written. clearBackgroundIfTooLarge goes first because
            // clearInoutroIfMismatched picks its rule by whether a background is still set.
            applyEdits();
            EditProjectManager.saveEditData(editInfo);
        }
        finish();
    }

    private void saveCropToEditInfo(EditData editData) {
        // Exact float comparison: only a box exactly equal to (0, 0, 1, 1) counts as full frame
        // and clears the crop.
        if (cropRect.left == 0f && cropRect.right == 1f && cropRect.top == 0f && cropRect.bottom == 1f) {
            //crop full of the video
            editData.cropInfo = null;
        } else {
            if (editData.cropInfo == null) {
                editData.cropInfo = new EditData.CropInfo();
                editData.cropInfo.rect = new RectF(cropRect);
            } else {
                if (editData.cropInfo.rect == null) {
                    editData.cropInfo.rect = new RectF(cropRect);
                } else {
                    editData.cropInfo.rect.set(cropRect);
                }
            }

        }
    }

    private void applyEdits() {
        clearBackgroundIfTooLarge();
        applyCropToOverlays();
        clearInoutroIfMismatched();
    }

    private void clearInoutroIfMismatched() {
        if (editInfo.introOutroInfo == null) {
            return;
        }

        EditData.EditOverlayConfig introConfig = editInfo.introOutroInfo.introInfo;
        EditData.EditOverlayConfig outroConfig = editInfo.introOutroInfo.outroInfo;

        if (introConfig == null && outroConfig == null) {
            return;
        }

        // Orientation comes from the intro when present, else from the outro.
        boolean landScape = introConfig != null ? introConfig.landscape : outroConfig.landscape;
        boolean shouldClear;
        // A background survives only for a crop not wider than tall, so a landscape template is
        // cleared then. Without a background, a landscape template goes with a taller crop and a
        // portrait one with a wide or square crop. Example: 0.5 x 1 of 1920x1080 is 960 by 1080,
        // taller, so a landscape template is cleared.
        if (editInfo.background != null) {
            shouldClear = landScape;
        } else {
            boolean cropTallerThanWide = (int)(cropRect.width() * videoWidth) <  (int)(cropRect.height() * videoHeight);
            shouldClear = landScape == cropTallerThanWide;
        }

        if (shouldClear) {
            IntroOutroManager.getInstance().remove(editInfo.introOutroInfo);
            editInfo.introOutroInfo = null;
            ToastUtils.showToast(appstacks.message.R.style.Widget_AppCompat_Light_ActionBar_TabText_Inverse);
        }
    }

    private void clearBackgroundIfTooLarge() {
        if (editInfo.background == null) {
            return;
        }
        // Compares the cropped pixel size, truncated to int. A full 1920x1080 frame is wider than
        // tall, so the background is dropped.
        if ((int)(cropRect.width() * videoWidth) > (int)(cropRect.height() * videoHeight)) {
            editInfo.background = null;
            ToastUtils.showToast(R.string.durec_remove_background_warn);
        }
    }

    private void applyCropToOverlays() {
        // Cropped output size in pixels, truncated; caption and picture overlays are rescaled to
        // it.
        int newWidth = (int) (cropRect.width() * videoWidth);
        int newHeight = (int) (cropRect.height() * videoHeight);
        if (editInfo.subtitleHolder != null) {
            CaptionOverlayHelper.resizeOverlay(this, editInfo.subtitleHolder.subtitles, newWidth, newHeight);
        }
        if (editInfo.snippetStore != null) {
            PictureEditActivity.resizeOverlay(this, editInfo.snippetStore.snippets, newWidth, newHeight);
        }
    }

    @Override
    protected boolean hasChanged() {
        // Float-exact equality of all four edges with the stored box decides whether anything
        // changed.
        return cropRect != null && !cropRect.equals(editInfo.cropInfo.rect);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1
                || resultCode != Activity.RESULT_OK) {
            return;
        }

        saveAndFinish();

    }

    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, CropVideoActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        // NEW_TASK lets a non-activity context start this screen; CLEAR_TOP reuses an existing
        // instance and closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "视频裁切页面";
    }

    @Override
    protected int getThemeId() {
        return appstacks.message.R.style.TextAppearance_AppCompat_Large;
    }

    @Override
    protected int getTitleStyleId() {
        return appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse;
    }
}
