/*
 * Lets the user turn the video being edited in 90-degree steps, preview it, and write the angle
 * and crop back into the shared edit project. onCreate reads the project's EditData to restore the
 * earlier angle and crop, and onPlayerReady replays them on the player. Each rotate tap advances
 * the angle and keeps the crop rectangle the player returns. Saving happens only when the angle
 * differs from the stored one: it copies the edits into EditData, drops a background or
 * intro/outro whose orientation no longer fits the last reported view size, resizes captions and
 * picture overlays, and persists the result.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.rotate;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.R;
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

public class RotateVideoActivity extends BaseVideoEditActivity implements View.OnClickListener {

    private View rotateButton;
    private View previewButton;
    /**
     * Render names the player uses while editing; the preview gets a copy with "RotateRender"
     * appended.
     */
    private final String[] renderNames = {"CropRender"};

    /**
     * Last view size from the size listener. Both stay 0 until the first callback, so the checks
     * read an unsized view as not landscape, since 0 > 0 is false.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    private EditData editData;
    /**
     * Working angle, kept to 0, 90, 180 or 270 by the wrap in onClick.
     */
    private int rotationDegrees = 0;
    private RectF cropRect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished the activity, so setup stops here.
        if (isFinishing()) {
            return;
        }

        setContentLayout(R.layout.durec_video_edit_rotate_video_layout);
        initViews();
        setupSizeListener();
        editData = EditProjectManager.getEditData();
        // A missing rotation gets an empty config, so later reads of editData.rotation find an
        // object.
        if (editData.rotation != null) {
            rotationDegrees = editData.rotation.degrees;
        } else {
            editData.rotation = new EditData.RotationConfig();
        }
        if (editData.cropInfo != null && editData.cropInfo.rect != null) {
            // Copied into a new RectF so the working crop can change without touching the stored
            // rect before save.
            cropRect = new RectF(editData.cropInfo.rect);
        }
    }

    @Override
    protected void configurePlayer(VideoEditPlayer player) {
        player.setRenderNames(renderNames);
    }

    private void initViews() {
        rotateButton = findViewById(R.id.rotate_btn);
        rotateButton.setOnClickListener(this);
        previewButton = findViewById(R.id.preview_btn);
        previewButton.setOnClickListener(this);
    }

    private void setupSizeListener() {
        getPlayer().setOnVideoViewSizeChangedListener(new DuExoGLVideoView.OnVideoViewSizeChangedListener() {
            @Override
            public void onVideoViewSizeChanged(int w, int h) {
                videoWidth = w;
                videoHeight = h;
            }
        });
    }

    @Override
    protected void onPlayerReady(VideoEditPlayer player) {
        super.onPlayerReady(player);
        // Restores the saved angle before the saved crop, so a stored crop wins over the one
        // rotation would give. The returned rect is ignored here, unlike in onClick.
        player.applyRotation(rotationDegrees, true);
        if (cropRect != null) {
            player.setCropRect(cropRect);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rotate_btn:
                // Example: 270 + 90 = 360 wraps to 0, so taps cycle 0, 90, 180, 270.
                rotationDegrees += 90;
                if (rotationDegrees >= 360) {
                    rotationDegrees = 0;
                }
                // The player returns the crop for the new angle; it replaces cropRect and is
                // written on save or preview.
                cropRect = getPlayer().applyRotation(rotationDegrees, false);
                EditAnalytics.reportRotateClick();
                break;
            case R.id.preview_btn:
                openPreview();
                break;
        }
    }

    private void openPreview() {
        EditData editData = EditProjectManager.getEditData();
        applyEditsTo(editData);
        // One slot longer than renderNames, so "RotateRender" is appended without changing the
        // field: {"CropRender", "RotateRender"}.
        String[] renderReleaseNames = Arrays.copyOf(renderNames, renderNames.length + 1);
        renderReleaseNames[renderNames.length] = "RotateRender";
        VideoEditPreviewActivity.launchEdit(this, editData, renderReleaseNames,
                1, "rotate", 14);
        EditAnalytics.reportPreviewClick("rotate");
    }

    @Override
    protected void finishEditing() {
        saveAndFinish();
        EditAnalytics.reportSaveClick("rotate_edit");
    }

    private void saveAndFinish() {
        // hasChanged compares only the angle; with an unchanged angle the activity just finishes.
        if (hasChanged()) {
            applyEditsTo(editData);
            // Runs after applyEditsTo. checkBackground comes before checkInoutro, so a background
            // it removes sends checkInoutro down the XOR branch.
            applyEdits();
            EditProjectManager.saveEditData(editData);
        }
        finish();
    }

    private void applyEditsTo(EditData editData) {
        // Angle 0 is stored as a null rotation, which hasChanged treats as equal to 0.
        if (rotationDegrees == 0) {
            editData.rotation = null;
        } else {
            if (editData.rotation == null) {
                editData.rotation = new EditData.RotationConfig();
            }
            editData.rotation.degrees = rotationDegrees;
        }
        if (cropRect != null) {
            editData.cropInfo.rect.set(cropRect);
        }
    }

    private void applyEdits() {
        checkBackground();
        applyOverlays();
        checkInoutro();
    }

    private void checkInoutro() {
        if (editData.introOutroInfo == null) {
            return;
        }
        EditData.EditOverlayConfig inConfig = editData.introOutroInfo.introInfo;
        EditData.EditOverlayConfig outConfig = editData.introOutroInfo.outroInfo;
        if (inConfig == null && outConfig == null) {
            return;
        }

        // Uses the intro's flag when present, else the outro's; the return above guarantees one of
        // them is non-null.
        boolean landscape = inConfig != null ? inConfig.landscape : outConfig.landscape;
        // Drop the intro/outro when its orientation no longer fits the rotated video
        boolean needWarn;
        if (editData.background != null) {
            // With a background kept, any landscape intro/outro is dropped whatever the view size.
            needWarn = landscape;
        } else {
            // Without a background, the intro/outro is dropped when its landscape flag XOR "view
            // is landscape" is true. A landscape intro over a 1080x1920 view gives true ^ false =
            // true, so it is dropped.
            needWarn = landscape ^ (videoWidth > videoHeight);
        }

        if (needWarn) {
            IntroOutroManager.getInstance().remove(editData.introOutroInfo);
            editData.introOutroInfo = null;
            ToastUtils.show(appstacks.message.R.style.Widget_AppCompat_Light_ActionBar_TabText_Inverse);
        }
    }

    private void checkBackground() {
        if (editData.background == null) {
            return;
        }

        // Example: a 1920x1080 view is landscape, so the background is removed; equal sides count
        // as not landscape.
        boolean videoLandscape = videoWidth > videoHeight;
        if (videoLandscape) {
            editData.background = null;
            ToastUtils.show(R.string.durec_remove_background_warn);
        }
    }

    private void applyOverlays() {
        // Overlays are fitted to the last size reported by the view listener.
        if (editData.subtitleHolder != null) {
            CaptionOverlayHelper.resizeOverlay(this, editData.subtitleHolder.subtitles, videoWidth, videoHeight);
        }
        if (editData.snippetStore != null) {
            PictureEditActivity.resizeOverlay(this, editData.snippetStore.snippets, videoWidth, videoHeight);
        }
    }


    @Override
    protected boolean hasChanged() {
        // Example: stored null and working 90 gives true; stored 90 and working 90 gives false.
        if (editData.rotation == null) {
            return rotationDegrees != 0;
        }
        return editData.rotation.degrees != rotationDegrees;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the value openPreview passes to launchEdit; a RESULT_OK from there
        // saves and closes this editor.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            saveAndFinish();
        }
    }

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, RotateVideoActivity.class);
        intent.putExtra("extra_video_path", path);
        // NEW_TASK lets a non-activity context start the editor; CLEAR_TOP clears activities above
        // an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public String getPageTitle() {
        return "视频旋转页面";
    }

    @Override
    protected int getThemeId() {
        return appstacks.message.R.style.TextAppearance_Compat_Notification;
    }

    @Override
    protected int getTitleStyleId() {
        return appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse;
    }
}
