/*
 * Lets the user edit an image with mosaic, brush or crop tools and save the result as a new JPEG.
 * onCreate resolves the image path off the main thread, then initViews wires the buttons and has
 * the mosaic view load the source before the controls are enabled. The int field function holds
 * the current tool: onClick toggles it, and updateModeUi applies it to the views, building the
 * crop controller lazily when crop mode is entered. Saving takes the mosaic view's composed
 * bitmap, maps the crop frame from screen space into bitmap pixels, decodes that region and writes
 * it under the image directory. It then opens a preview of the saved file, with analytics events
 * reported along the way.
 */
package com.dravelor.recorder.screen.recorder.main.picture;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import galmenix.android.view.ad.InterstitialManager;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.config.attach.AttachReporter;
import com.dravelor.recorder.screen.recorder.main.common.LiveRecordingManager;
import com.dravelor.recorder.screen.recorder.main.picture.crop.CropController;
import com.dravelor.recorder.screen.recorder.main.picture.crop.CropImageView;
import com.dravelor.recorder.screen.recorder.main.picture.picker.PickerLauncher;
import com.dravelor.recorder.screen.recorder.main.picture.ui.MosaicView;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;
import com.dravelor.recorder.screen.recorder.utils.ImageUtils;
import com.dravelor.recorder.screen.recorder.utils.FileUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class PictureEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "peay";

    /**
     * Intent extra keys written by start() and read back by readIntent().
     */
    private static final String KEY_PATH = "path";
    private static final String KEY_OPERATION = "function";

    /**
     * Tool values stored in function; 0 means no tool is active, which onClick and cancelEdits
     * rely on.
     */
    private static final int FUNCTION_MOSAIC = 1;
    private static final int FUNCTION_CROP = 2;
    private static final int FUNCTION_BRUSH = 3;

    private TextView saveButton;
    private CropImageView cropImageView;
    private MosaicView mosaicView;
    private View mosaicsButton, cropButton, brushButton, resetButton;
    private View loadingView;

    private String picPath;
    private int imageMargin;
    /**
     * Stays mosaic for external image intents; internal launches overwrite it with the extra,
     * which falls back to 0 (no tool) when absent.
     */
    private int function = FUNCTION_MOSAIC;

    /**
     * Blocks a second saveImage until the background save posts setSaving(false).
     */
    private boolean saving = false;
    private ImageView backButton;

    /**
     * Non-null only after a crop frame was set up; saveImage crops only when it exists, and reset
     * or a display change clears it.
     */
    private CropController cropController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InterstitialManager.showAdResult();
        setContentView(R.layout.durec_picture_edit);
        // readIntent may resolve a content Uri, so it runs in the background; the existence check
        // and all view work then go back to the main thread.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                readIntent();
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the resolved path is not an existing file, the activity closes with a
                        // toast before any view is set up.
                        if (!FileUtils.exists(picPath)) {
                            finish();
                            ToastUtils.show(R.string.durec_picture_not_found);
                            return;
                        }
                        initViews();
                    }
                });
            }
        });
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getType();
            // A MIME type containing "image", for example "image/png" from a share or view action,
            // marks an external launch.
            if (!TextUtils.isEmpty(action) && action.contains("image")) {
                //from external
                Uri data = intent.getData();
                // Image Uri from external is either a file:// or a content:// Uri
                if (data != null) {
                    if (TextUtils.equals(data.getScheme(), "file")) {
                        picPath = data.getPath();
                    } else if (TextUtils.equals(data.getScheme(), "content")) {
                        picPath = FileUtils.getPathFromUri(this, data);
                    }
                }
                // Reported even when neither Uri branch produced a path.
                reportEnterFromExternal(action, picPath);
            } else {
                // Internal launch through start(); a missing extra gives 0, so no tool is
                // preselected.
                function = intent.getIntExtra(KEY_OPERATION, 0);
                picPath = intent.getStringExtra(KEY_PATH);
            }
        }
    }

    private void initViews() {
        initToolbar();
        mosaicsButton = findViewById(R.id.durec_picture_edit_mosaics_view);
        mosaicsButton.setOnClickListener(this);
        cropButton = findViewById(R.id.durec_picture_edit_crop_view);
        cropButton.setOnClickListener(this);
        brushButton = findViewById(R.id.durec_picture_edit_brush_view);
        brushButton.setOnClickListener(this);
        resetButton = findViewById(R.id.durec_picture_edit_reset_view);
        resetButton.setOnClickListener(this);

        loadingView = findViewById(R.id.durec_loading_view);
        cropImageView = (CropImageView) findViewById(R.id.durec_picture_crop_view);
        mosaicView = (MosaicView) findViewById(R.id.durec_picture_mosaic_view);
        // When the displayed image bounds change, an existing controller is dropped and rebuilt
        // from the new bounds so the crop frame stays on the image; if crop was never entered,
        // nothing happens.
        mosaicView.setOnImageDisplayRectChangedListener(new MosaicView.OnImageDisplayRectChangedListener() {
            @Override
            public void onImageDisplayRectChanged(Rect rect) {
                if (cropController != null) {
                    cropController = null;
                    initCropController();
                    updateModeUi();
                }
            }
        });

        // The loading view stays up until the source is loaded; only then are the buttons enabled.
        loadingView.setVisibility(View.VISIBLE);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // With an empty path the task returns here, leaving the loading view shown and the
                // buttons untouched.
                if (TextUtils.isEmpty(picPath)) {
                    Logger.d(TAG, "mPicPath is null");
                    return;
                }
                // Loading the source runs on this background thread, not the UI thread.
                mosaicView.setSrcPath(picPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        mosaicsButton.setEnabled(true);
                        cropButton.setEnabled(true);
                        brushButton.setEnabled(true);
                        resetButton.setEnabled(true);
                        saveButton.setEnabled(true);

                        // The initial tool is applied only after loading, since crop mode needs
                        // the image's display rect.
                        updateModeUi();
                    }
                });
            }
        });
    }

    private void initToolbar() {
        TextView titleTV = (TextView) findViewById(R.id.durec_title);
        titleTV.setText(appstacks.message.R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Large);

        backButton = (ImageView) findViewById(R.id.durec_back);
        backButton.setOnClickListener(this);

        saveButton = (TextView) findViewById(R.id.durec_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tool button first reports a cancel for the tool that was active, then toggles: a
        // different tool becomes active, while the active tool's own button sets function to 0.
        // Example: function is 2 and crop is pressed, so crop_cancel is reported, function becomes
        // 0 and none mode is shown.
        if (v == mosaicsButton) {
            if (function == FUNCTION_MOSAIC) {
                reportMosaicCancel();
            } else if (function == FUNCTION_CROP) {
                reportCropCancel();
            } else if (function == FUNCTION_BRUSH) {
                reportBrushCancel();
            }
            if (function != FUNCTION_MOSAIC) {
                function = FUNCTION_MOSAIC;
                reportMosaicClick();
            } else {
                function = 0;
            }
            updateModeUi();
        } else if (v == cropButton) {
            if (function == FUNCTION_MOSAIC) {
                reportMosaicCancel();
            } else if (function == FUNCTION_CROP) {
                reportCropCancel();
            } else if (function == FUNCTION_BRUSH) {
                reportBrushCancel();
            }
            if (function != FUNCTION_CROP) {
                function = FUNCTION_CROP;
                reportCropClick();
            } else {
                function = 0;
            }
            updateModeUi();
        } else if (v == brushButton) {
            if (function == FUNCTION_MOSAIC) {
                reportMosaicCancel();
            } else if (function == FUNCTION_CROP) {
                reportCropCancel();
            } else if (function == FUNCTION_BRUSH) {
                reportBrushCancel();
            }
            if (function != FUNCTION_BRUSH) {
                function = FUNCTION_BRUSH;
                reportBrushClick();
            } else {
                function = 0;
            }
            updateModeUi();
        } else if (v == resetButton) {
            // With no tool active, reset clears only when there is something to clear: strokes,
            // zoom or pan, a visible crop frame or a confirmed crop. With a tool active it always
            // clears, and the click is reported either way.
            if (function == 0) {
                if (mosaicView.isEdited() || mosaicView.isTransformed() || cropImageView.getVisibility() == View.VISIBLE || cropImageView.isCropDone()) {
                    cancelEdits();
                }
            } else {
                cancelEdits();
            }
            reportResetClick();
        } else if (v == saveButton) {
            saveImage();
            reportSaveClick();
        } else if (v == backButton) {
            onBackPressed();
        }
    }

    /**
     * Values other than the three tools fall through to none mode; crop mode also makes sure a
     * controller exists.
     */
    private void updateModeUi() {
        if (function == FUNCTION_CROP) {
            showCropMode();
            initCropController();
        } else if (function == FUNCTION_MOSAIC) {
            showMosaicMode();
        } else if (function == FUNCTION_BRUSH) {
            showBrushMode();
        } else {
            showNoneMode();
        }
    }

    /**
     * The mosaic view draws in PATH mode while the crop overlay stays in place but takes no input.
     */
    private void showMosaicMode() {
        mosaicsButton.setSelected(true);
        cropButton.setSelected(false);
        brushButton.setSelected(false);

        mosaicView.setEnabled(true);
        mosaicView.setMode(MosaicView.MosaicMode.PATH);

        cropImageView.setEnabled(false);
    }

    private void showBrushMode() {
        mosaicsButton.setSelected(false);
        cropButton.setSelected(false);
        brushButton.setSelected(true);

        mosaicView.setEnabled(true);
        mosaicView.setMode(MosaicView.MosaicMode.BRUSH);

        cropImageView.setEnabled(false);
    }

    /**
     * The mosaic view stops drawing but stays enabled, and the crop overlay is shown and linked to
     * it.
     */
    private void showCropMode() {
        mosaicsButton.setSelected(false);
        cropButton.setSelected(true);
        brushButton.setSelected(false);

        mosaicView.setEnabled(true);
        mosaicView.setMode(MosaicView.MosaicMode.NONE);

        cropImageView.setEnabled(true);
        cropImageView.setVisibility(View.VISIBLE);
        cropImageView.setMosaicView(mosaicView);
    }

    private void showNoneMode() {
        mosaicsButton.setSelected(false);
        cropButton.setSelected(false);
        brushButton.setSelected(false);

        mosaicView.setEnabled(true);
        mosaicView.setMode(MosaicView.MosaicMode.NONE);

        cropImageView.setEnabled(false);
    }

    /**
     * Restores the mosaic view's display, hides the crop overlay and deselects every tool.
     */
    private void resetEditState() {
        mosaicView.resetDisplay();

        cropImageView.setVisibility(View.GONE);

        showNoneMode();
    }

    /**
     * Clears strokes and crop state, then sets function to 0 before resetEditState so the stored
     * tool matches the none-mode UI.
     */
    private void cancelEdits() {
        mosaicView.clearEdits();

        if (cropController != null) {
            cropImageView.resetCrop();
            cropController = null;
        }

        function = 0;
        resetEditState();
    }

    /**
     * Does nothing when a controller exists; it is rebuilt only after reset or a display-rect
     * change nulls it.
     */
    private void initCropController() {
        if (cropController != null) {
            return;
        }
        // Before layout the display rect can be null; setupCropRect then leaves the controller
        // null, so a later call tries again.
        setupCropRect(mosaicView.getImageDisplayRect());
    }

    private void setupCropRect(Rect imageDisplayRect) {
        if (imageDisplayRect == null) {
            return;
        }
        cropController = new CropController(cropImageView);

        imageMargin = getResources().getDimensionPixelSize(R.dimen.durec_picture_edit_image_margin);

        // The initial crop area covers the whole displayed image, shifted by the margin
        int imageWidth = imageDisplayRect.width();
        int imageHeight = imageDisplayRect.height();
        // The crop frame is the display rect moved by the margin. Example: display left 0, top
        // 100, size 1080x1400, margin 16 gives a frame of (16, 116, 1096, 1516).
        int left = imageDisplayRect.left + (imageWidth - imageWidth) / 2 + imageMargin;
        int top = imageDisplayRect.top + (imageHeight - imageHeight) / 2 + imageMargin;
        RectF cropRect = new RectF(left, top, left + imageWidth, top + imageHeight);

        // The handle bounds are the mosaic view's area shifted by the same margin as the crop
        // frame.
        Rect container = new Rect(imageMargin, imageMargin,
                mosaicView.getWidth() + imageMargin, mosaicView.getHeight() + imageMargin);
        cropController.setup(container, cropRect, false);
        cropImageView.setCropper(cropController);
    }

    /**
     * The main-thread part grabs the composed bitmap and output path; cropping and writing the
     * file run in the background.
     */
    private void saveImage() {
        if (saving) {
            return;
        }
        setSaving(true);

        final Bitmap composeBitmap = mosaicView.getMosaicBitmap();

        final String path = createOutputPath();

        // An early failure clears the saving state here, because the background step that normally
        // clears it never runs.
        if (composeBitmap == null || path == null) {
            setSaving(false);
            onSaveFailed();
            return;
        }

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // A controller exists only if crop was entered, so only then is the region cut
                // out; the composed bitmap is then recycled since the crop is a new bitmap. A null
                // crop result is reported as a failure by saveEditedBitmap.
                if (cropController != null) {
                    final Bitmap bitmap = mapCropToBitmap(composeBitmap);

                    recycleBitmap(composeBitmap);

                    saveEditedBitmap(path, bitmap);
                } else {
                    saveEditedBitmap(path, composeBitmap);
                }
            }
        });
    }

    /**
     * Shows the loading view and locks input together; it touches views, so it must run on the
     * main thread.
     */
    private void setSaving(boolean saving) {
        if (saving) {
            loadingView.setVisibility(View.VISIBLE);
            mosaicView.setEnabled(false);
            cropImageView.setEnabled(false);
            this.saving = true;
        } else {
            loadingView.setVisibility(View.GONE);
            mosaicView.setEnabled(true);
            cropImageView.setEnabled(true);
            this.saving = false;
        }
    }

    /**
     * Converts the crop frame from view pixels to bitmap pixels. Scale is displayed size over
     * bitmap size; each edge has the display origin and margin removed, then is divided by that
     * scale. Example: a 2160-wide bitmap shown 1080 wide at left 0 with margin 16 gives scaleX
     * 0.5, so a crop left of 116 maps to (116 - 0 - 16) / 0.5 = 200.
     */
    private Bitmap mapCropToBitmap(Bitmap sourceBitmap) {
        RectF displayRect = mosaicView.getImageZoomRect();
        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();
        float scaleX = displayRect.width() / sourceWidth;
        float scaleY = displayRect.height() / sourceHeight;
        Rect cropRect = cropController.getCropRect();
        // The margin is removed because setupCropRect added it when placing the frame.
        int left = (int) ((cropRect.left - displayRect.left - imageMargin) / scaleX);
        int top = (int) ((cropRect.top - displayRect.top - imageMargin) / scaleY);
        int right = (int) ((cropRect.right - displayRect.left - imageMargin) / scaleX);
        int bottom = (int) ((cropRect.bottom - displayRect.top - imageMargin) / scaleY);
        // Passing the source size as the maximum scales any result larger than the source back
        // down.
        return decodeRegion(sourceBitmap, new Rect(left, top, right, bottom), sourceWidth, sourceHeight);
    }

    /**
     * BitmapRegionDecoder reads encoded data, not a Bitmap, so the source is first re-encoded to
     * JPEG at quality 100 in memory. It returns null when decoding fails, runs out of memory or
     * the rect lies outside the image.
     */
    private Bitmap decodeRegion(Bitmap sourceBitmap, Rect cropRect, int maxWidth, int maxHeight) {
        Bitmap cropMosaicBitmap = null;
        InputStream inputStream = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            inputStream = new ByteArrayInputStream(os.toByteArray());

            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
            int imageWidth = regionDecoder.getWidth();
            int imageHeight = regionDecoder.getHeight();

            try {
                cropMosaicBitmap = regionDecoder.decodeRegion(cropRect, new BitmapFactory.Options());
                // Each axis is scaled on its own. Example: a crop 2400 wide with a maximum of 2160
                // is scaled by 0.9 horizontally.
                if (cropMosaicBitmap != null && (cropRect.width() > maxWidth || cropRect.height() > maxHeight)) {
                    Matrix matrix = new Matrix();
                    matrix.postScale((float) maxWidth / cropRect.width(), (float) maxHeight / cropRect.height());
                    cropMosaicBitmap = Bitmap.createBitmap(
                            cropMosaicBitmap, 0, 0, cropMosaicBitmap.getWidth(), cropMosaicBitmap.getHeight(), matrix, true);
                }
            } catch (IllegalArgumentException e) {
                // Thrown for a region outside the image; it is only logged, so the method returns
                // null.
                Logger.d(TAG, "Rectangle " + cropRect + " is outside of the image ("
                        + imageWidth + "," + imageHeight + ")");
            } finally {
                // The decoder is released after every decode attempt, successful or not.
                regionDecoder.recycle();
            }
        } catch (IOException e) {
            Logger.e(TAG, "Error cropping image: " + e.getMessage(), e);
        } catch (OutOfMemoryError e) {
            Logger.e(TAG, "OOM cropping image: " + e.getMessage(), e);
        } finally {
            // The in-memory stream is closed on every path, including after an OutOfMemoryError.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.e(TAG, "Close inputStream IOException: " + e.getMessage(), e);
                }
            }
        }
        return cropMosaicBitmap;
    }

    /**
     * Runs on the background thread. A non-null bitmap is recycled after the write whether it
     * succeeded or not, and the saving state is always reset on the main thread.
     */
    private void saveEditedBitmap(String path, Bitmap bitmap) {
        boolean saveSuccessful = false;

        if (bitmap == null || path == null) {
            onSaveFailed();
        } else {
            File fileToSave = new File(path);
            // Success means ImageUtils.saveBitmap returned a non-empty string.
            saveSuccessful = !TextUtils.isEmpty(ImageUtils.saveBitmap(fileToSave, bitmap, Bitmap.CompressFormat.JPEG, 100));
            if (saveSuccessful) {
                onImageSaved(path);
            } else {
                onSaveFailed();
            }
            recycleBitmap(bitmap);
        }

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setSaving(false);
            }
        });

        // The three attachment entries are copied from the source path to the new path between
        // beginEdit and commitEdit.
        AttachReporter.beginEdit();
        AttachReporter.copyAttach(Collections.singletonList(picPath), path, "attach_classname_");
        AttachReporter.copyAttach(Collections.singletonList(picPath), path, "attach_pkgname_");
        AttachReporter.copyAttach(Collections.singletonList(picPath), path, "attach_appname_");

        AttachReporter.commitEdit();
    }

    /**
     * Called from the background thread, so the toast and finish are posted to the main thread;
     * the preview opens with the saved path as its only image, and the new file is passed to
     * LiveRecordingManager.
     */
    private void onImageSaved(String path) {
        showToast(R.string.durec_picture_save_success);
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        PickerLauncher.create().setImagePaths(list).setCurrentPosition(0)
                .setFrom("pictureEdit")
                .start(this);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        reportSaveSuccess();
        LiveRecordingManager.onMediaSaved(PictureEditActivity.this, path, false);
    }

    private void onSaveFailed() {
        showToast(R.string.durec_picture_save_fail);
        reportSaveFail();
    }

    /**
     * The isRecycled check keeps a bitmap from being recycled twice.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Posts to the main thread so background callers can use it.
     */
    private void showToast(final int strId) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PictureEditActivity.this, PictureEditActivity.this.getString(strId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null image directory yields a null path, which saveImage treats as a failure; otherwise
     * the name is a second-precision timestamp followed by "_rmedited.jpg".
     */
    private String createOutputPath() {
        String rootPath = StoragePaths.getImageDir();
        if (rootPath == null) {
            return null;
        }
        FileUtils.mkdirs(rootPath);
        String r = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
        return rootPath + File.separator + r + "_rmedited" + ".jpg";
    }

    @Override
    public void onBackPressed() {
        // Only drawn edits or a confirmed crop bring up the prompt; zoom alone does not. The null
        // checks cover a back press before initViews has run.
        if ((mosaicView != null && mosaicView.isEdited()) || (cropImageView != null && cropImageView.isCropDone())) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A confirm dialog: the positive button closes the activity and reports the cancel, while the
     * negative button has no listener.
     */
    private void showExitDialog() {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setCloseButtonVisible(false);
        customDialog.setTitleVisible(false);
        View customView = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
        ImageView imageView = (ImageView) customView.findViewById(R.id.emoji_icon);
        imageView.setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);
        customView.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        final TextView messageTV = (TextView) customView.findViewById(R.id.emoji_message);
        messageTV.setText(R.string.durec_picture_edit_prompt);
        customDialog.setCustomView(customView);
        customDialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                reportEditCancel();
            }
        });
        customDialog.setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, null);
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.show();
    }

    /**
     * @param operation either mosaic, crop or brush mode
     */
    public static void start(Context context, String picPath, int operation) {
        // FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-activity context, and
        // CLEAR_TOP reuses an existing instance's place in the task.
        Intent intent = new Intent(context, PictureEditActivity.class);
        intent.putExtra(PictureEditActivity.KEY_PATH, picPath);
        intent.putExtra(PictureEditActivity.KEY_OPERATION, operation);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "图片编辑页面";
    }

    /**
     * Every report uses the "image_edit" category; brush events are sent under the "drawpic"
     * names.
     */
    private void reportSaveClick() {
        EventReporter.report("image_edit", "save_image", "edit");
    }

    private void reportSaveSuccess() {
        EventReporter.report("image_edit", "save_image_success", "edit");
    }

    private void reportSaveFail() {
        EventReporter.report("image_edit", "save_image_fail", "edit");
    }

    private void reportEnterFromExternal(String type, String path) {
        EventReporter.report("image_edit", "open_img_editor_from_ext", "type=" + type + ", path=" + path);
    }

    private void reportEditCancel() {
        EventReporter.report("image_edit", "edit_cancel", null);
    }

    private void reportMosaicClick() {
        EventReporter.report("image_edit", "mosaics_click", null);
    }

    private void reportMosaicCancel() {
        EventReporter.report("image_edit", "mosaics_cancel", null);
    }

    private void reportCropClick() {
        EventReporter.report("image_edit", "crop_click", null);
    }

    private void reportCropCancel() {
        EventReporter.report("image_edit", "crop_cancel", null);
    }

    private void reportBrushClick() {
        EventReporter.report("image_edit", "drawpic_click", null);
    }

    private void reportBrushCancel() {
        EventReporter.report("image_edit", "drawpic_cancel", null);
    }

    private void reportResetClick() {
        EventReporter.report("image_edit", "reset_click", null);
    }
}
