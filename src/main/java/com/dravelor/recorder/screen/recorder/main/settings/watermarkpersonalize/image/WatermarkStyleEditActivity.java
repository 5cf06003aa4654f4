/*
 * Edits an image watermark: it either adds a new image item sized from a picked file path or
 * reopens an existing item by id, then lets the user rescale it with a seek bar and swap the
 * image. Sizes are derived from the decoded image dimensions and the screen size, and each change
 * is pushed straight into the config inherited from the base activity as width and height
 * fractions of the screen. initScreenSize runs in onCreate because the sizing helpers divide by
 * the screen dimensions and bound the seek bar with its short side. The toolbar save button
 * commits and finishes, while the back arrow saves only when the item has changed.
 */
package com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import unnamed.ImageLoader;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.picture.picker.MediaPicker;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.DimensionUtils;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.WatermarkBaseActivity;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.WatermarkConfig;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.WatermarkReporter;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.ImageWatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkItem;
import com.dravelor.recorder.screen.recorder.utils.ImageInfo;
import com.dravelor.recorder.screen.recorder.utils.ImageUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class WatermarkStyleEditActivity extends WatermarkBaseActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Key for the image file path passed by startWithPath; startWithPath returns early for an
     * empty path, so it never sends one.
     */
    private static final String EXTRA_TEXT = "extra_text";
    /**
     * Key for an existing item id; onCreate defaults it to -1 when absent, which loadItems treats
     * as creating a new item.
     */
    private static final String EXTRA_ID = "extra_id";

    private TextView saveButton;
    private ImageView previewImage;
    private SeekBar sizeSeekBar;
    private ImageView changeImageButton;
    private TextView nameView;
    private TextView minSizeText;
    private TextView maxSizeText;
    /**
     * Last real progress (seek bar progress plus minProgress) seen during a drag, compared against
     * the next value to tell growing from shrinking.
     */
    private int lastProgress;
    /**
     * Scale factor times 100000 that seek bar position 0 stands for; maxProgress holds the bar's
     * span after this offset has been subtracted.
     */
    private int minProgress;
    private int maxProgress;
    private int screenWidth;
    private int screenHeight;
    /**
     * Smaller of screen width and height; it caps the default watermark at a third of itself and
     * bounds the seek bar range.
     */
    private int screenShortSide;
    /**
     * Larger side of the decoded image in pixels, or screenShortSide when both sides decode as 0,
     * so the factor divisions never divide by zero.
     */
    private int originalMaxSide;
    private ImageInfo originalSize;
    private ImageWatermarkItem currentItem;
    private String imagePath;
    private int watermarkId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imagePath = getIntent().getStringExtra(EXTRA_TEXT);
        watermarkId = getIntent().getIntExtra(EXTRA_ID, -1);

        initScreenSize();
        initViews();

        View spacer = new View(this);
        spacer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DimensionUtils.dpToPx(this, 24.0f)));
        setSpacerView(spacer);
        setBackEnabled(true);
        setBodyView(createEditView());
        setShadowEnabled(true);

        Logger.log("wtrmrkstyledtctvty", "platform = " + WatermarkConfig.getPlatformName());
        Logger.log("wtrmrkstyledtctvty", "platform = " + WatermarkConfig.getPlatformTag());
        Logger.log("wtrmrkstyledtctvty", "path = " + imagePath);
    }

    /**
     * Resolves which item is edited once the base class has loaded its items: a negative id adds a
     * new item from imagePath, otherwise the stored item is looked up and its image path and scale
     * restored. An id that is missing or not an image item leaves currentItem null, so nothing is
     * selected and the size and image-change handlers make no changes.
     */
    @Override
    protected void loadItems(List<WatermarkItem> items) {
        super.loadItems(items);

        if (watermarkId < 0) {  // no existing item, add a new one
            loadWatermark(-1, -1);
        } else {                // existing item, use its own setting
            WatermarkItem item = config.findItem(watermarkId);
            if (item instanceof ImageWatermarkItem) {
                currentItem = (ImageWatermarkItem) item;
                imagePath = currentItem.imagePath;
                restoreItem(currentItem);
            }
        }

        if (currentItem != null) {
            config.selectItem(currentItem.id);
        }
    }

    @Override
    public String getPageName() {
        return "图片水印编辑页面";
    }

    private void initScreenSize() {
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        screenShortSide = Math.min(screenWidth, screenHeight);
    }

    private void initViews() {
        // init toolbar
        Toolbar toolbar = findViewById(R.id.durec_toolbar);
        toolbar.setTitle("");
        setupToolbar(toolbar);
        TextView title = findViewById(R.id.durec_title);
        title.setText(R.string.durec_image_Watermark);

        // back button
        View backButton = findViewById(R.id.durec_back);
        // Leaving with unsaved edits hands off to the base class's saveChanges instead of
        // finishing directly; an unchanged or absent item just closes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentItem != null && hasChanged(currentItem.id)) { // current item already changed
                    saveChanges();
                } else {
                    finish();
                }
            }
        });

        // save button
        saveButton = (TextView) findViewById(R.id.durec_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse);
        // finishClickListener is a field initializer, so it is already assigned by the time
        // onCreate calls initViews.
        saveButton.setOnClickListener(finishClickListener);
    }

    private View createEditView() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.durec_layout_image_watermark_edit_layout, null);
        nameView = view.findViewById(R.id.tv_image_watermark_edit_name);
        changeImageButton = view.findViewById(R.id.iv_image_watermark_change_image_icon);
        changeImageButton.setOnClickListener(this);
        previewImage = view.findViewById(R.id.iv_image_watermark_image);
        sizeSeekBar = view.findViewById(R.id.image_watermark_edit_size_seek_bar);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        minSizeText = view.findViewById(R.id.tv_image_watermark_size_min);
        maxSizeText = view.findViewById(R.id.tv_image_watermark_size_max);
        return view;
    }

    /**
     * Sizes the current imagePath and writes it to config: an image whose longer side exceeds a
     * third of the screen's short side is scaled down to that bound, a smaller one keeps its pixel
     * size. Example: a 2000x1000 image with a 1080 short side gives factor 360 / 2000 = 0.18 and a
     * 360x180 watermark. A negative position or id adds a new item; otherwise the item at that
     * position and id is replaced.
     */
    private void loadWatermark(int position, int id) {
        loadOriginalSize();
        showNameAndPreview();

        int maxSide = screenShortSide / 3;
        ImageInfo realSize = new ImageInfo(originalSize.getWidth(), originalSize.getHeight());
        float factor = 1.0f;
        if (originalMaxSide > maxSide) {
            factor = 1.0f * screenShortSide / 3 / originalMaxSide;
            realSize.setWidth((int) (realSize.getWidth() * factor));
            realSize.setHeight((int) (realSize.getHeight() * factor));
        }
        // Follows the factor calculation so the seek bar starts at the size actually applied
        // below.
        updateSeekBarRange(factor);

        if (position < 0 || id < 0) {
            applyWatermark(imagePath, toWidthRatio(realSize.getWidth()),
                    toHeightRatio(realSize.getHeight()));
        } else {
            applyWatermark(imagePath, toWidthRatio(realSize.getWidth()),
                    toHeightRatio(realSize.getHeight()), position, id);
        }
    }

    private void loadOriginalSize() {
        originalSize = ImageUtils.getImageSize(imagePath);
        originalMaxSide = Math.max(originalSize.getWidth(), originalSize.getHeight());
        if (originalMaxSide == 0) {
            originalMaxSide = screenShortSide;
        }
        Logger.log("wtrmrkstyledtctvty", "origin w = "
                + originalSize.getWidth() + ", origin h = " + originalSize.getHeight());
        Logger.log("wtrmrkstyledtctvty", "screen shortest = " + screenShortSide);
    }

    // seek bar progress is the scale factor times 100000, offset by the minimum factor
    private void updateSeekBarRange(float baseFactor) {
        // Example with screenShortSide 1080 and originalMaxSide 2000: base is about 18000, the
        // upper factor 1080 / 2000 gives 54000, the lower factor 135 / 2000 gives 6750, so the bar
        // spans about 47250 and starts near 11250. An image whose longer side is at most an eighth
        // of the short side gets a lower factor of 1, so it can only grow from its pixel size.
        int base = (int) (baseFactor * 100000);

        float factorMax = 1.0f * screenShortSide / originalMaxSide;

        float factorMin;
        if (originalMaxSide > screenShortSide / 8) {
            factorMin = screenShortSide / 8.0f / originalMaxSide;
        } else {
            factorMin = 1.0f;
        }
        minProgress = (int) (factorMin * 100000);
        maxProgress = (int) (factorMax * 100000);

        // Clamps so the span computed next is never negative.
        if (maxProgress < minProgress) {
            maxProgress = minProgress;
        }

        maxProgress -= minProgress;

        sizeSeekBar.setMax(maxProgress);
        sizeSeekBar.setProgress(base - minProgress);
    }

    /**
     * Reopens an existing item at its stored scale. itemData.size is treated as a fraction of
     * screen width and turned back into a factor of the image's original width: size 0.333 with
     * screenWidth 1080 and a 2000-pixel-wide image gives about 0.18. A zero decoded width falls
     * back to originalMaxSide to avoid dividing by zero.
     */
    private void restoreItem(ImageWatermarkItem itemData) {
        if (itemData == null) {
            return;
        }

        showNameAndPreview();
        loadOriginalSize();

        int currentWidth = originalSize.getWidth();
        if (currentWidth == 0) {
            currentWidth = originalMaxSide;
        }
        updateSeekBarRange(itemData.size * screenWidth / currentWidth);
    }

    private void showNameAndPreview() {
        nameView.setText(fileNameOf(imagePath));
        ImageLoader.with(this).load(imagePath).into(previewImage);
    }

    /**
     * Converts pixels to a fraction of screen width, the unit handed to config; for example 360 px
     * on a 1080 px wide screen gives 0.333.
     */
    private float toWidthRatio(int width) {
        return 1.0f * width / screenWidth;
    }

    private float toHeightRatio(int height) {
        return 1.0f * height / screenHeight;
    }

    private void applyWatermark(String path, float widthRatio, float heightRatio, int position, int id) {
        if (config != null) {
            currentItem = config.replaceImageWatermark(path, widthRatio, heightRatio, position, id);
        }
    }

    private void applyWatermark(String path, float widthRatio, float heightRatio) {
        if (config != null) {
            currentItem = config.addImageWatermark(path, widthRatio, heightRatio);
        }
    }

    private void updatePosition(float widthRatio, float heightRatio, int id) {
        if (config != null) {
            config.updateImageWatermark(widthRatio, heightRatio, id);
        }
    }

    /**
     * Returns -1 without config, which makes loadWatermark add a new item rather than replace one.
     */
    private int findItemIndex(int id) {
        if (config != null) {
            return config.indexOfId(id);
        }

        return -1;
    }

    /**
     * Returns the text after the last '/', so "/x/y/logo.png" gives "logo.png"; a path with no
     * slash or ending in a slash gives an empty name.
     */
    private String fileNameOf(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        int pos = path.lastIndexOf('/');
        if (pos < 0 || pos >= path.length() - 1) {
            return "";
        }

        return path.substring(pos + 1);
    }

    /**
     * Reports whether the current item changed, then leaves the rest of the back handling to the
     * base class.
     */
    @Override
    public void onBackPressed() {
        if (currentItem != null) {
            reportExit(hasChanged(currentItem.id));
        }
        super.onBackPressed();
    }

    /**
     * An empty path launches nothing.
     */
    public static void startWithPath(Activity activity, String imagePath, int requestCode) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        Intent intent = new Intent(activity, WatermarkStyleEditActivity.class);
        intent.putExtra(EXTRA_TEXT, imagePath);

        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithId(Activity activity, int id, int requestCode) {
        Intent intent = new Intent(activity, WatermarkStyleEditActivity.class);
        intent.putExtra(EXTRA_ID, id);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v == changeImageButton) {
            pickImage();
            WatermarkReporter.reportClickChangeImage(getPlatform());
        }
    }

    private String getPlatform() {
        return WatermarkConfig.isLiveMode() ? "live" : "record";
    }

    /**
     * Opens the picker for still images only under request code 512, which onActivityResult
     * matches.
     */
    private void pickImage() {
        MediaPicker.create()
                .setCameraEnabled(false)
                .setMaxCount(2)
                .setMinCount(1)
                .setMultiSelect(false)
                .setShowVideo(false)
                .start(this, 512);
    }

    /**
     * Swaps the image of the item being edited: the first picked media path replaces imagePath,
     * and the item is re-sized from the new file and replaced at its current index with its id
     * kept. If config cannot find the index, -1 is passed and loadWatermark adds a new item
     * instead. A cancelled picker, a pick with no path or a missing current item changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 512) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<MediaItem> medias = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                if (medias != null && medias.size() > 0) {
                    MediaItem mediaItem = medias.get(0);
                    if (!TextUtils.isEmpty(mediaItem.getPath()) && currentItem != null) {

                        WatermarkReporter.reportImageChanged(getPlatform());
                        imagePath = mediaItem.getPath();
                        int position = findItemIndex(currentItem.id);
                        WatermarkConfig.clearCache();
                        loadWatermark(position, currentItem.id);
                    }
                }
            }
        }
    }

    /**
     * Turns the bar position back into a scale factor and pushes the new size to config, but only
     * for user drags, so the setProgress call in updateSeekBarRange writes nothing. Example:
     * progress 11250 with minProgress 6750 gives 18000, factor 0.18, and a 2000x1000 image becomes
     * 360x180, the +0.5 rounding to the nearest pixel. The min and max labels are recoloured to
     * show which way the drag is going.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        final int progressReal = progress + minProgress;
        if (currentItem == null) {
            return;
        }
        if (fromUser) {
            if (progressReal > lastProgress) {
                maxSizeText.setTextColor(getResources().getColor(appstacks.message.demo.R.drawable.ic_launcher_background));
                minSizeText.setTextColor(getResources().getColor(appstacks.message.R.drawable.msc_video_background));
            } else {
                minSizeText.setTextColor(getResources().getColor(appstacks.message.demo.R.drawable.ic_launcher_background));
                maxSizeText.setTextColor(getResources().getColor(appstacks.message.R.drawable.msc_video_background));
            }
            lastProgress = progressReal;
            float factor = progressReal * 1.0f / 100000;
            int width = (int) (originalSize.getWidth() * factor + 0.5);
            int height = (int) (originalSize.getHeight() * factor + 0.5);

            Logger.log("wtrmrkstyledtctvty", "onProgressChanged : w = " + width +"  h = " + height);
            float widthRatio = toWidthRatio(width);
            float heightRatio = toHeightRatio(height);
            updatePosition(widthRatio, heightRatio, currentItem.id);
            Logger.log("wtrmrkstyledtctvty", "onProgressChanged : widthRatio = " + widthRatio);
        }
    }

    /**
     * Seeds lastProgress in the same offset units as progressReal, so the first comparison in
     * onProgressChanged is consistent.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        lastProgress = seekBar.getProgress() + minProgress;
        WatermarkReporter.reportImageSizeStart(getPlatform());
    }

    /**
     * Returns both size labels to the same colour once dragging ends.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        maxSizeText.setTextColor(getResources().getColor(appstacks.message.R.drawable.msc_video_background));
        minSizeText.setTextColor(getResources().getColor(appstacks.message.R.drawable.msc_video_background));
    }

    /**
     * Commits pending edits through the base class before closing.
     */
    private final View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            commitChanges();
            finish();
        }
    };
}
