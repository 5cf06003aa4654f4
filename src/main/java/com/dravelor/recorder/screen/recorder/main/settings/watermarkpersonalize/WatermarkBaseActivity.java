package com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.view.PersonalizedWaterMarkView;

import java.util.List;

/**
 * Base of the watermark screens: a toolbar, a header, the preview of the watermark items
 * (PersonalizedWaterMarkView, which shows the items being edited), a spacer and the screen's body.
 * The items are loaded once the screen is made ({@link #loadItems}); every change to them redraws
 * the preview, and only stored changes outlive the screen.
 */
public abstract class WatermarkBaseActivity extends BaseActivity {

    protected WatermarkConfig config;
    protected PersonalizedWaterMarkView previewView;
    private View previewContainer;
    private ViewGroup headerContainer;
    private ViewGroup spacerContainer;
    private ViewGroup bodyContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_watermark_base_activity);
        previewContainer = findViewById(R.id.watermark_preview_container);
        previewView = (PersonalizedWaterMarkView) findViewById(R.id.watermark_preview);
        headerContainer = (ViewGroup) findViewById(R.id.watermark_header);
        spacerContainer = (ViewGroup) findViewById(R.id.watermark_spacer);
        bodyContainer = (ViewGroup) findViewById(R.id.watermark_body);
        previewView.setOnControllerClickedListener(new PersonalizedWaterMarkView.ControllerClickListener() {
            @Override
            public void onReset() {
                loadItems(config.getItems());
            }

            @Override
            public void onConfirm() {
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!isFinishing()) {
            loadWatermarks();
        }
    }

    /** Shows the items being edited (the stored ones, when none are) and hands them on. */
    protected void loadWatermarks() {
        config = WatermarkConfig.get();
        config.setOnChangedListener(new WatermarkConfig.OnChangedListener() {
            @Override
            public void onChanged() {
                previewView.setItemInfos(config.getItems());
            }
        });
        previewView.setItemInfos(config.getItems());
        loadItems(config.getItems());
    }

    protected void loadItems(List<WatermarkItem> items) {
    }

    /** Edits not stored by now are dropped: the next watermark screen reads the stored items. */
    @Override
    public void finish() {
        WatermarkConfig.reset();
        super.finish();
    }

    protected void saveWatermarks() {
        if (config != null) {
            config.commit();
        }
    }

    protected void commitChanges() {
        saveWatermarks();
    }

    protected boolean hasChanged(int id) {
        return config != null && config.hasChanged(id);
    }

    /** Stores the changes and closes the editor with RESULT_OK. */
    protected void saveChanges() {
        commitChanges();
        setResult(RESULT_OK);
        finish();
    }

    protected void reportExit(boolean changed) {
        WatermarkReporter.reportExit(WatermarkConfig.getPlatformName(), changed);
    }

    protected WatermarkItem findItemById(List<WatermarkItem> items, int id) {
        for (WatermarkItem item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    private static void setChild(ViewGroup container, View view) {
        container.removeAllViews();
        container.addView(view);
    }

    protected void setHeaderView(View view) {
        setChild(headerContainer, view);
    }

    protected void setSpacerView(View view) {
        setChild(spacerContainer, view);
    }

    protected void setBodyView(View view) {
        setChild(bodyContainer, view);
    }

    protected void setShowPreview(boolean show) {
        previewContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void setWatermarkVisible(boolean visible) {
        previewView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setBackEnabled(boolean enabled) {
        findViewById(R.id.durec_back).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    protected void setShadowEnabled(boolean enabled) {
        findViewById(R.id.watermark_shadow).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** A disabled list is dimmed and takes no taps. */
    protected void setListEnabled(boolean enabled) {
        bodyContainer.setAlpha(enabled ? 1f : 0.4f);
        setEnabled(bodyContainer, enabled);
    }

    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setEnabled(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
    }
}
