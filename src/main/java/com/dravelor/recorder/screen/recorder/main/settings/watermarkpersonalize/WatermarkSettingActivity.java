/*
 * Lets the user switch a watermark on or off for either the recording or the live mode, and manage
 * a list of text and image watermarks shown over a preview. The static starters pass a "mode"
 * extra. onCreate resets the shared WatermarkConfig and applies that mode before any view reads
 * it. Adding a text watermark goes from the text editor to the style editor. Adding an image goes
 * from the media picker to the image style editor. When those chains return, or when an item is
 * deleted, the list is refreshed through loadWatermarks, and watermarks are also saved on pause.
 */
package com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.decoration.SpaceItemDecoration;
import com.dravelor.recorder.screen.recorder.main.guide.GuidePopup;
import com.dravelor.recorder.screen.recorder.main.picture.picker.MediaPicker;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.ImageWatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.TextWatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.text.WatermarkStyleEditActivity;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.text.WatermarkTextEditActivity;
import com.dravelor.recorder.screen.recorder.ui.DuSwitchButton;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WatermarkSettingActivity extends WatermarkBaseActivity {

    /**
     * These request codes route onActivityResult. Edits started from the list pass the literal
     * 259, which equals EDIT_STYLE_CODE, so their return also triggers a reload.
     */
    private static final int PICK_IMAGE_CODE = 256;
    private static final int EDIT_TEXT_CODE = 257;
    private static final int EDIT_IMAGE_STYLE_CODE = 258;
    private static final int EDIT_STYLE_CODE = 259;

    private RecyclerView recyclerView;
    private WatermarkAdapter adapter;
    /**
     * This is null until loadItems first runs, which is why the delete, add and back paths check
     * it before use.
     */
    private List<WatermarkItem> watermarkItems;

    /**
     * The dialog is kept so that showDeleteDialog can tell whether one is already open and avoid
     * stacking a second on a repeated tap.
     */
    private CustomDialog confirmDialog;

    /**
     * The new state is stored in WatermarkConfig first, then mirrored to the preview and the list.
     * The drag guide is offered only when the watermark is switched on.
     */
    public final DuSwitchButton.OnCheckedChangeListener switchListener = new DuSwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(DuSwitchButton view, boolean isChecked) {
            WatermarkConfig.setEnabled(isChecked);
            applyWatermarkEnabled(isChecked);
            if (isChecked) {
                showDragGuide();
                WatermarkReporter.reportSwitchOn(getModeName());
            } else {
                WatermarkReporter.reportSwitchOff(getModeName());
            }
        }
    };

    /**
     * Deletes are ignored until items have loaded. Edits dispatch on the item's runtime type.
     */
    private WatermarkAdapter.OnItemActionListener adapterListener = new WatermarkAdapter.OnItemActionListener() {
        @Override
        public void onDelete(WatermarkItem item) {
            if (null != watermarkItems) {
                WatermarkReporter.reportDeleteClick(getModeName());
                showDeleteDialog(item);
            }
        }

        @Override
        public void onEdit(WatermarkItem item) {
            // Two different classes named WatermarkStyleEditActivity are used: the text one
            // imported here, and the one in the image package written out in full.
            if (item instanceof TextWatermarkItem) {
                WatermarkStyleEditActivity.startWithId(WatermarkSettingActivity.this, item.id, 259);
                WatermarkReporter.reportEditText(getModeName());
            } else if (item instanceof ImageWatermarkItem) {
                ImageWatermarkItem imageItem = (ImageWatermarkItem) item;
                // An image is editable only if its path is non-empty and the file still exists;
                // otherwise the item is removed from both the preview and the list.
                if (!TextUtils.isEmpty(imageItem.imagePath) && new File(imageItem.imagePath).exists()) {
                    com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.image.WatermarkStyleEditActivity.startWithId(WatermarkSettingActivity.this, item.id, 259);
                } else {
                    // The image file is gone, so the watermark is dropped
                    previewView.removeItem(item.id);
                    removeItem(item.id);
                    ToastUtils.show(R.string.durec_picture_not_found);
                }
                WatermarkReporter.reportEditImage(getModeName());
            }
        }
    };

    /**
     * The early return keeps a second delete tap from opening a second confirmation while one is
     * visible.
     */
    private void showDeleteDialog(final WatermarkItem item) {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        View layout = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
        ((ImageView) layout.findViewById(R.id.emoji_icon)).setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);
        layout.findViewById(R.id.emoji_title).setVisibility(View.GONE);

        ((TextView) layout.findViewById(R.id.emoji_message)).setText(appstacks.message.R.style.Widget_AppCompat_AutoCompleteTextView);

        confirmDialog = new CustomDialog.DialogBuilder(this)
                .setTitle((String) null)
                .setView(layout)
                .setCancelable(true)
                .setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Large_Inverse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Here the item is removed only from the preview. The list is updated by
                        // saveWatermarks followed by loadWatermarks, not by removeItem, so the
                        // order of these calls matters.
                        if (null != watermarkItems) {
                            WatermarkReporter.reportDeleteConfirm(getModeName());
                            previewView.removeItem(item.id);
                            saveWatermarks();
                            loadWatermarks();
                        }

                        // The dialog is dismissed even when the items have not loaded and nothing
                        // was removed.
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, null)
                .create();
        confirmDialog.show();
    }

    /**
     * The preview visibility and the list's enabled state always change together, so the list
     * cannot be edited while the watermark is off.
     */
    private void applyWatermarkEnabled(boolean isOpen) {
        setWatermarkVisible(isOpen);
        setListEnabled(isOpen);
    }

    private void showDragGuide() {
        // The guide flag is cleared inside the posted runnable, so if that runnable never runs,
        // the guide can still appear on a later switch-on.
        if (!AppSettings.shouldShowDragGuide()) {
            return;
        }

        // Show the drag guide once, anchored on the preview
        previewView.post(() -> {
            GuidePopup preview = new GuidePopup(WatermarkSettingActivity.this);
            preview.setConfig(new GuidePopup.Config.Builder()
                    .setText(getString(R.string.durec_watermark_drag_guide))
                    .setGravity(Gravity.CENTER)
                    .setOffset(getResources().getDimensionPixelOffset(appstacks.message.R.id.tag_unhandled_key_event_manager))
                    .setAnchor(previewView)
                    .build());

            preview.show();

            AppSettings.setShowDragGuide(false);
        });
    }

    /**
     * This label is sent with every report and is derived from the mode set in onCreate.
     */
    private String getModeName() {
        return WatermarkConfig.isLiveMode() ? "live" : "record";
    }

    /**
     * The "mode_record" and "mode_live" values must match the strings checked in onCreate, or the
     * activity closes right away.
     */
    public static void startRecordMode(Context context) {
        Intent intent = new Intent(context, WatermarkSettingActivity.class);
        intent.putExtra("mode", "mode_record");
        context.startActivity(intent);
        WatermarkReporter.reportEnter("record");
    }

    public static void startLiveMode(Context context) {
        Intent intent = new Intent(context, WatermarkSettingActivity.class);
        intent.putExtra("mode", "mode_live");
        context.startActivity(intent);
        WatermarkReporter.reportEnter("live");
    }

    private static void start(Context context) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String mode = intent.getStringExtra("mode");
        // reset runs before setMode, so state left from the other mode is cleared. A missing or
        // unknown mode finishes the activity and returns before initViews, so no views are built.
        if ("mode_record".equals(mode)) {
            WatermarkConfig.reset();
            WatermarkConfig.setMode(WatermarkConfig.Mode.RECORD);
        } else if ("mode_live".equals(mode)) {
            WatermarkConfig.reset();
            WatermarkConfig.setMode(WatermarkConfig.Mode.LIVE);
        } else {
            finish();
            return;
        }

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the preview edits even when the user leaves without pressing
        // back.
        saveWatermarks();
    }

    @Override
    public String getPageName() {
        return "自定义水印开关界面";
    }

    @Override
    protected void loadItems(List<WatermarkItem> items) {
        // Each call builds a new adapter and reattaches the listener. watermarkItems refers to the
        // same list that was passed in, so removeItem changes that list directly.
        super.loadItems(items);
        this.watermarkItems = items;
        adapter = new WatermarkAdapter(items);
        adapter.setOnItemActionListener(adapterListener);
        recyclerView.setAdapter(adapter);
    }

    // Drops the item with the given id from the list and the adapter
    private void removeItem(int key) {
        // This is a linear search by id. The index is kept because notifyItemRemoved needs the
        // position; for example, with ids [3, 7, 9] and a key of 7, the index is 1. An unknown id
        // leaves both the list and the adapter unchanged.
        int index = -1;
        WatermarkItem watermarkItem = null;
        for (int i = 0, size = watermarkItems.size(); i < size; i++) {
            WatermarkItem item = watermarkItems.get(i);
            if (item.id == key) {
                index = i;
                watermarkItem = item;
                break;
            }
        }
        if (null != watermarkItem) {
            watermarkItems.remove(watermarkItem);
            adapter.notifyItemRemoved(index);
        }
    }

    private void initViews() {
        initToolbar();
        setHeaderView(createToggleView());
        setShowPreview(true);
        setBodyView(createListView());
        // createToggleView has already called setListEnabled before the list existed. This call
        // repeats it now that the body view is set, so the list matches the stored switch state.
        setListEnabled(WatermarkConfig.isEnabled());
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.durec_toolbar);
        toolbar.setTitle("");
        setupToolbar(toolbar);
        ((TextView) findViewById(R.id.durec_title)).setText(R.string.durec_personalized_watermark);
        findViewById(R.id.durec_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is reported only once items have loaded, because reportWatermarkCount
                // reads the list size.
                if (watermarkItems != null) {
                    reportWatermarkCount();
                }

                finish();
            }
        });
    }

    private View createToggleView() {
        View watermarkToggleView = LayoutInflater.from(this).inflate(R.layout.durec_layout_watermark_toggle, null);
        TextView title = watermarkToggleView.findViewById(R.id.wartermark_title);
        // The title and detail text are chosen by mode. If neither mode matches, the layout's own
        // text is left in place.
        if (WatermarkConfig.getMode() == WatermarkConfig.Mode.RECORD) {
            title.setText(R.string.durec_personalized_record_watermark);
        } else if (WatermarkConfig.getMode() == WatermarkConfig.Mode.LIVE) {
            title.setText(R.string.durec_personalized_live_watermark);
        }

        TextView detail = watermarkToggleView.findViewById(R.id.wartermark_detail);
        if (WatermarkConfig.getMode() == WatermarkConfig.Mode.RECORD) {
            detail.setText(R.string.durec_record_watermark_switch_text);
        } else if (WatermarkConfig.getMode() == WatermarkConfig.Mode.LIVE) {
            detail.setText(R.string.durec_live_watermark_switch_Text);
        }

        DuSwitchButton toggle = watermarkToggleView.findViewById(R.id.switch_button);

        final boolean open = WatermarkConfig.isEnabled();
        // The checked state is set before the listener is attached, so restoring the stored value
        // does not save it again or send a switch report.
        toggle.setChecked(open);
        applyWatermarkEnabled(open);
        toggle.setOnCheckedChangeListener(switchListener);

        return watermarkToggleView;
    }

    private View createListView() {
        View watermarkListView = LayoutInflater.from(this).inflate(R.layout.durec_layout_watermark_list, null);

        recyclerView = watermarkListView.findViewById(R.id.wartermark_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The list is vertical, with a fixed pixel gap added between items by the decoration.
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        int itemSpace = getResources().getDimensionPixelSize(com.rx2androidnetworking.R.id.uniform);

        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(WatermarkSettingActivity.this, itemSpace);
        recyclerView.addItemDecoration(itemDecoration);

        watermarkListView.findViewById(com.rx2androidnetworking.R.layout.select_dialog_singlechoice_material).setOnClickListener(addTextClickListener);
        watermarkListView.findViewById(R.id.add_image_watermark).setOnClickListener(addImageClickListener);

        return watermarkListView;
    }

    private View.OnClickListener addTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Adding stops once there are 10 items; for example, a list of 10 shows the warning
            // and a list of 9 continues. If the items have not loaded yet, the check is skipped.
            if (watermarkItems != null && watermarkItems.size() >= 10) {
                ToastUtils.showWarning(R.string.durec_limit_watermark_number_warn);
                return;
            }

            WatermarkReporter.reportAddTextClick(getModeName());
            WatermarkTextEditActivity.start(WatermarkSettingActivity.this, EDIT_TEXT_CODE);
        }
    };

    private View.OnClickListener addImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (watermarkItems != null && watermarkItems.size() >= 10) {
                ToastUtils.showWarning(R.string.durec_limit_watermark_number_warn);
                return;
            }

            WatermarkReporter.reportAddImageClick(getModeName());
            pickImage();
        }
    };

    private void pickImage() {
        // The picker allows one still image, with no camera, no GIFs and no preview. Its result
        // comes back under PICK_IMAGE_CODE.
        MediaPicker.builder()
                .setShowCamera(false)
                .setMediaType(2)
                .setMaxCount(1)
                .setPreviewEnabled(false)
                .setShowGif(false)
                .start(this, PICK_IMAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE_CODE) {
            String path = null;
            // Only the first entry of "SELECTED_MEDIAS" is used, and only when its path is
            // non-empty. A cancelled pick, missing data or an empty selection does nothing and
            // does not send a report.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<MediaItem> paths = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                if (paths != null && paths.size() > 0) {
                    MediaItem mediaItem = paths.get(0);
                    if (!TextUtils.isEmpty(mediaItem.getPath())) {
                        WatermarkReporter.reportImagePicked(getModeName());
                        path = mediaItem.getPath();
                        com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.image.WatermarkStyleEditActivity.startWithPath(this, path, EDIT_IMAGE_STYLE_CODE);
                    }
                }
            }
        } else if (requestCode == EDIT_IMAGE_STYLE_CODE) {
            // When the image style editor returns, the list reloads whatever the result code is.
            loadWatermarks();
        } else if (requestCode == EDIT_TEXT_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The typed text goes on to the style editor. Empty text is only logged, so no
                // item is created.
                String newText = data.getStringExtra("extra_text");
                if (TextUtils.isEmpty(newText)) {
                    Logger.log("no text");
                } else {
                    WatermarkStyleEditActivity.startWithText(this, newText, EDIT_STYLE_CODE);
                }
            }
        } else if (requestCode == EDIT_STYLE_CODE) {
            loadWatermarks();
        }
    }

    private void reportWatermarkCount() {
        if (WatermarkConfig.isLiveMode()) {
            // The caller must make sure watermarkItems is non-null. The size is sent as a string;
            // for example, 3 items become "3".
            WatermarkReporter.reportLiveWatermarkCount(watermarkItems.size() + "");
        } else {
            WatermarkReporter.reportRecordWatermarkCount(watermarkItems.size() + "");
        }
    }

    @Override
    public void onBackPressed() {
        // The report runs after super.onBackPressed, which starts finishing the activity; the rest
        // of this method still executes.
        super.onBackPressed();
        if (watermarkItems != null) {
            reportWatermarkCount();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
