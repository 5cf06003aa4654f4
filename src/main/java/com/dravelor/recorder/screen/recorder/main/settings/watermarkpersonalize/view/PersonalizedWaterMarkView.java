/*
 * Hosts the watermark editing surface: a WatermarkItemListView filling the frame and a
 * WatermarkBottomBar anchored at the bottom-right corner over it. Nearly all public methods
 * forward to the item list view, where items are addressed by an integer item type. The bar's
 * reset button resets the item list, and its confirm button persists settings through
 * WatermarkConfig.saveSettings. Each action then notifies an optional ControllerClickListener,
 * which may be null and is checked before use. confirm() runs the same save-and-notify steps for
 * callers that do not go through the bar button.
 */
package com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.WatermarkConfig;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.ImageWatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.TextWatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkItem;

import java.util.List;

public class PersonalizedWaterMarkView extends FrameLayout {
    private WatermarkItemListView itemListView;
    private WatermarkBottomBar bottomBar;
    private ControllerClickListener controllerListener;
    /**
     * As an instance-field initializer, this runs after the super constructor call and before
     * init(), so the listener already exists when init registers it with the bar.
     */
    private WatermarkBottomBar.WatermarkBarListener barListener =
            new WatermarkBottomBar.WatermarkBarListener() {
                @Override
                public void onResetClick(View v) {
                    // The list is reset before the controller is told, so onReset observes the
                    // already cleared state.
                    itemListView.reset();
                    if (controllerListener != null) {
                        controllerListener.onReset();
                    }
                }

                @Override
                public void onConfirmClick(View v) {
                    // Settings are saved before onConfirm is called, so the listener can rely on
                    // the persisted values.
                    WatermarkConfig.saveSettings();
                    if (controllerListener != null) {
                        controllerListener.onConfirm();
                    }
                }
            };

    public PersonalizedWaterMarkView(Context context) {
        this(context, null);
    }

    public PersonalizedWaterMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonalizedWaterMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        itemListView = new WatermarkItemListView(context);
        bottomBar = new WatermarkBottomBar(context);
        // Only the bar gets explicit params; the item list is added without any, so FrameLayout
        // gives it default match-parent params and it fills the view.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        bottomBar.setLayoutParams(lp);
        bottomBar.setOnItemClickedListener(barListener);
        addView(itemListView);
        // The bar is added last, so it is drawn on top of the item list and receives touches first
        // where the two overlap.
        addView(bottomBar);
    }

    public List<WatermarkItem> getItemInfos() {
        return itemListView.getItemInfos();
    }

    public void setItemInfos(List<WatermarkItem> itemInfos) {
        itemListView.setItemInfos(itemInfos);
    }

    public TextWatermarkItem findItem(String text) {
        return itemListView.findItem(text);
    }

    public void setItemFloat(int itemType, float v) {
        itemListView.setItemFloat(itemType, v);
    }

    public void setItemInt(int itemType, int value) {
        itemListView.setItemInt(itemType, value);
    }

    public void setItemText(int itemType, String text) {
        itemListView.setItemText(itemType, text);
    }

    /**
     * Returns the newly added image item, or null when no item list view exists.
     */
    public ImageWatermarkItem addItem(String bitmapName, float x, float y, int degree, int templateType) {
        if (itemListView != null) {
            return itemListView.addItem(bitmapName, x, y, degree, templateType);
        }
        return null;
    }

    public ImageWatermarkItem addItem(String bitmapName, float x, float y) {
        if (itemListView != null) {
            return itemListView.addItem(bitmapName, x, y);
        }
        return null;
    }

    public void setItemPosition(float x, float y, int itemType) {
        if (itemListView != null) {
            itemListView.setItemPosition(x, y, itemType);
        }
    }

    public boolean isItemSelected(int itemType) {
        return itemListView.isItemSelected(itemType);
    }

    public int getItemIndex(int itemType) {
        return itemListView.getItemIndex(itemType);
    }

    public void removeItem(int itemType) {
        itemListView.removeItem(itemType);
    }

    public WatermarkItem getItemInfo(int itemType) {
        return itemListView.getItemInfo(itemType);
    }

    public void setOnControllerClickedListener(ControllerClickListener listener) {
        this.controllerListener = listener;
    }

    /**
     * Programmatic twin of the bar's confirm button: it saves and notifies in the same order.
     */
    public void confirm() {
        WatermarkConfig.saveSettings();
        if (controllerListener != null) {
            controllerListener.onConfirm();
        }
    }

    /**
     * Only affects the bottom bar; the item list remains interactive.
     */
    public void setBottomBarEnabled(boolean enabled) {
        bottomBar.setBarEnabled(enabled);
    }

    public interface ControllerClickListener {
        void onReset();

        void onConfirm();
    }
}
