/*
 * Edits a text watermark's text, colour and size. loadItems either adds a new item from the text
 * passed in the launch intent or loads an existing one by id, then seeds the colour picker and
 * size bar from it. Each user edit is written to the config at once through updateText,
 * updateColor or updateSize, keyed by the item id; the save button commits and returns RESULT_OK,
 * and the back arrow saves only when the item has changed. The size bar runs from 0 to 500 and
 * maps linearly onto sizes 13 to 80.
 */
package com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.DimensionUtils;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.WatermarkBaseActivity;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.WatermarkConfig;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.WatermarkReporter;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.TextWatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkItem;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.caption.ColorPreviewView;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.caption.ColorView;
import com.dravelor.recorder.screen.recorder.utils.Logger;

import java.util.List;

public class WatermarkStyleEditActivity extends WatermarkBaseActivity {

    private static final String EXTRA_TEXT = "extra_text";
    private static final String EXTRA_ID = "extra_id";
    /**
     * Request code for the text editor screen, matched in onActivityResult.
     */
    private static final int REQ_EDIT_TEXT = 35224;

    private TextView contentView;
    private SeekBar sizeSeekBar;
    private ColorView colorPicker;
    private TextView sizeMinText;
    private TextView sizeMaxText;
    /**
     * Raw bar progress at the last drag event, used only to pick which size label to highlight.
     */
    private int lastProgress;
    private TextWatermarkItem currentItem = null;

    private int watermarkId; // existing watermark id
    private String text = "";

    /**
     * Opens the text editor seeded with the current text; nothing opens until loadItems has found
     * or created an item.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentItem == null) {
                return;
            }
            WatermarkReporter.reportEditClick(getPlatform());
            WatermarkTextEditActivity.start(WatermarkStyleEditActivity.this, text, REQ_EDIT_TEXT);
        }
    };

    /**
     * Only user drags change the size, so the setProgress calls in loadItems do not write back
     * into config.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (currentItem == null) {
                return;
            }
            if (fromUser) {
                if (progress > lastProgress) {
                    sizeMaxText.setTextColor(getResources().getColor(appstacks.message.demo.R.drawable.ic_launcher_background));
                    sizeMinText.setTextColor(getResources().getColor(appstacks.message.R.drawable.msc_video_background));
                } else {
                    sizeMinText.setTextColor(getResources().getColor(appstacks.message.demo.R.drawable.ic_launcher_background));
                    sizeMaxText.setTextColor(getResources().getColor(appstacks.message.R.drawable.msc_video_background));
                }
                lastProgress = progress;
                // The bar position is converted to a whole size between 13 and 80 before it
                // reaches config.
                config.updateSize(currentItem.id, (float) sizeToProgress(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            lastProgress = seekBar.getProgress();
            WatermarkReporter.reportTextSizeStart(getPlatform());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            sizeMaxText.setTextColor(getResources().getColor(appstacks.message.R.drawable.msc_video_background));
            sizeMinText.setTextColor(getResources().getColor(appstacks.message.R.drawable.msc_video_background));
        }
    };

    /**
     * A missing text and id is only logged; the screen still opens, and loadItems then calls
     * addTextWatermark with whatever text was read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        watermarkId = getIntent().getIntExtra(EXTRA_ID, -1);
        text = getIntent().getStringExtra(EXTRA_TEXT);
        if (watermarkId == -1 && TextUtils.isEmpty(text)) {
            Logger.log("no text or id");
        }

        initToolbar();

        View spacer = new View(this);
        spacer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DimensionUtils.dpToPx(this, 24.0f)));
        setSpacerView(spacer);
        setBackEnabled(true);
        setBodyView(createEditView());
        setShadowEnabled(true);
    }

    /**
     * A new item takes its colour and size from what addTextWatermark returned; an existing one is
     * found by id and also refreshes the displayed text. The item size is converted from pixels to
     * dp before being mapped onto the bar. If no item matches the id, currentItem stays null and
     * the edit, size, colour, save and text-result handlers make no changes.
     */
    @Override
    protected void loadItems(List<WatermarkItem> items) {
        super.loadItems(items);

        if (watermarkId < 0) { // no existing item, add a new one
            currentItem = config.addTextWatermark(text);
            colorPicker.setColor(currentItem.color);
            sizeSeekBar.setProgress(progressFromSize(DimensionUtils.pxToDp(this,
                    currentItem.size)));
        } else { // existing item, use its own setting
            currentItem = (TextWatermarkItem) findItemById(items, watermarkId);
            if (currentItem == null) {
                return;
            }
            contentView.setText(currentItem.text);
            text = currentItem.text;
            colorPicker.setColor(currentItem.color);
            sizeSeekBar.setProgress(progressFromSize(DimensionUtils.pxToDp(this,
                    currentItem.size)));
        }

        if (currentItem != null) {
            config.selectItem(currentItem.id);
        }
    }

    @Override
    public String getPageName() {
        return "文字水印编辑界面";
    }

    @Override
    public void onBackPressed() {
        if (currentItem != null) {
            reportExit(hasChanged(currentItem.id));
        }
        super.onBackPressed();
    }

    private String getPlatform() {
        return WatermarkConfig.isLiveMode() ? "live" : "record";
    }

    /**
     * The back arrow saves through the base class only when the item has changed; otherwise it
     * just closes.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.durec_toolbar);
        toolbar.setTitle("");
        setupToolbar(toolbar);
        TextView title = findViewById(R.id.durec_title);
        title.setText(R.string.durec_text_watermark);

        View backButton = findViewById(R.id.durec_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentItem != null && hasChanged(currentItem.id)) {
                    saveChanges();
                } else {
                    finish();
                }
            }
        });

        TextView saveButton = (TextView) findViewById(R.id.durec_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse);
        saveButton.setOnClickListener(saveClickListener);
    }

    private View createEditView() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.durec_layout_text_watermark_edit, null);
        contentView = (TextView) view.findViewById(R.id.text_content);
        contentView.setText(text);
        View editBtn = view.findViewById(R.id.edit_btn);
        editBtn.setOnClickListener(editClickListener);

        initColorPicker(view);

        sizeSeekBar = (SeekBar) view.findViewById(R.id.text_size_seekbar);
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // 500 matches the progress range hard-coded in progressFromSize and sizeToProgress.
        sizeSeekBar.setMax(500);
        sizeMinText = (TextView) view.findViewById(R.id.text_size_min);
        sizeMaxText = (TextView) view.findViewById(R.id.text_size_max);
        return view;
    }

    /**
     * Wires the colour strip to two previews, a fixed swatch and a cursor shown only while
     * pressing. Both previews follow every colour change, but only user-driven changes are written
     * to config, and a finished user pick is reported.
     */
    private void initColorPicker(View view) {
        int lineColor = getResources().getColor(appstacks.message.demo.R.drawable.ex_splash_start_selector);
        final FrameLayout structure = (FrameLayout) view.findViewById(R.id.color_picker_container);
        final ColorPreviewView previewView =
                (ColorPreviewView) view.findViewById(R.id.picked_color);
        previewView.setEdgeLineColor(lineColor);
        previewView.setEdgeLineWidth(DimensionUtils.dpToPx(this, 1f));
        final ColorPreviewView cursorView =
                (ColorPreviewView) view.findViewById(R.id.color_picker_cursor);
        cursorView.setEdgeLineColor(lineColor);
        cursorView.setEdgeLineWidth(DimensionUtils.dpToPx(this, 1f));
        cursorView.showAsCursor();
        colorPicker = (ColorView) view.findViewById(R.id.color_picker);
        colorPicker.setShowCursor(true);
        colorPicker.setOnColorPickListener(new ColorView.ColorPickListener() {
            @Override
            public void onColorChanged(int color, boolean fromUser) {
                cursorView.setPreviewColor(color);
                previewView.setPreviewColor(color);
                if (currentItem != null && fromUser) {
                    config.updateColor(currentItem.id, color);
                }
            }

            @Override
            public void onColorPickEnd(int color, boolean fromUser) {
                if (fromUser) {
                    WatermarkReporter.reportColorPick(getPlatform());
                }
            }
        });
        colorPicker.setOnPressDownListener(new ColorView.PressDownListener() {
            @Override
            public void onPressDown(int relativeX, int relativeY) {
                moveCursor(relativeX);
                cursorView.setVisibility(View.VISIBLE);
                // Starts the cursor one picker-height lower and slides it up into place.
                cursorView.setTranslationY(colorPicker.getHeight());
                cursorView.animate().translationY(0).start();
            }

            @Override
            public void onPressMove(int relativeX, int relativeY) {
                moveCursor(relativeX);
            }

            @Override
            public void onPressUp(int relativeX, int relativeY) {
                moveCursor(relativeX);
                cursorView.setVisibility(View.GONE);
            }

            // The bottom margin is computed only once, while it is still 0, as the container
            // height minus the picker's y offset within it plus 2 dp. The left margin centres the
            // cursor on the touch x; a move that would push its right edge past the container
            // width keeps the previous position.
            private void moveCursor(int relativeX) {
                FrameLayout.LayoutParams cursorParams = (FrameLayout.LayoutParams) cursorView.getLayoutParams();
                if (cursorParams.bottomMargin == 0) {
                    Point pickerPoint = DimensionUtils.locate(colorPicker, structure);
                    cursorParams.bottomMargin = structure.getHeight() - pickerPoint.y + DimensionUtils.dpToPx(getBaseContext(), 2.0f);
                }

                int marginLeft = relativeX + colorPicker.getLeft() - cursorView.getWidth() / 2;
                if (marginLeft + cursorView.getWidth() < structure.getWidth()) {
                    cursorParams.leftMargin = marginLeft;
                }
                cursorView.setLayoutParams(cursorParams);
            }
        });
    }

    /**
     * Commits and reports RESULT_OK to the caller; does nothing before an item has been loaded.
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentItem == null) {
                return;
            }
            commitChanges();
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * A null text is not put in the intent, so onCreate reads null for it.
     */
    public static void startWithText(Activity activity, String text, int requestCode) {
        Intent intent = new Intent(activity, WatermarkStyleEditActivity.class);
        if (text != null) {
            intent.putExtra(EXTRA_TEXT, text);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithId(Activity activity, int id, int requestCode) {
        Intent intent = new Intent(activity, WatermarkStyleEditActivity.class);
        intent.putExtra(EXTRA_ID, id);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Applies text returned by the editor to both the label and config; empty text is logged but
     * still applied.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_EDIT_TEXT && resultCode == Activity.RESULT_OK) {
            if (currentItem == null) {
                return;
            }
            text = data.getStringExtra(EXTRA_TEXT);
            if (TextUtils.isEmpty(text)) {
                Logger.log("no text");
            }
            contentView.setText(text);
            config.updateText(currentItem.id, text);
        }
    }

    /**
     * Maps a size onto the 0 to 500 bar: 40 gives (40 - 13) / 67 * 500, truncated to 201. Sizes
     * below 13 give negative values, which the SeekBar clamps to 0.
     */
    private int progressFromSize(float size) {
        int minProgress = 0;
        int maxProgress = 500;
        float minSize = 13;
        float maxSize = 80;
        return (int) ((size - minSize) * 1.0f / (maxSize - minSize) * (maxProgress - minProgress));
    }

    /**
     * Maps a bar position back to a size, truncated to an int: 250 gives 13 + 0.5 * 67 = 46.5,
     * returned as 46, while the ends 0 and 500 give 13 and 80.
     */
    private int sizeToProgress(int progress) {
        int minProgress = 0;
        int maxProgress = 500;
        float minSize = 13;
        float maxSize = 80;
        return (int) (minSize + 1.0f * (progress - minProgress) / (maxProgress - minProgress) * (maxSize - minSize));
    }
}
