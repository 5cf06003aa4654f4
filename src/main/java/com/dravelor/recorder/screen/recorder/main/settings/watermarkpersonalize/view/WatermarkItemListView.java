/*
 * Rebuilds one child view per item on every change. Each child is placed by margins computed from
 * the item's fractional x and y and, for pictures, sized from its size and height ratio. The list
 * is held by reference, so edits, removals and reset() here act on the caller's list. A touch
 * listener on each child moves its item during a drag by updating the item's fields and the
 * child's margins directly, without a rebuild.
 */
package com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.WatermarkConfig;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.ImageWatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.TextWatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the watermark items over the preview, each at its place as fractions of this view's size
 * (texts in their colour and size, pictures at their size and rotation). Dragging an item moves it
 * and selects it. The list is the caller's: changes here are changes there.
 */
public class WatermarkItemListView extends FrameLayout {
    /**
     * A private empty list until setItemInfos() hands over the caller's.
     */
    private List<WatermarkItem> items = new ArrayList<>();
    private int selectedId = -1;

    public WatermarkItemListView(Context context) {
        super(context);
    }

    /**
     * Returns the same list, not a copy.
     */
    public List<WatermarkItem> getItemInfos() {
        return items;
    }

    public void setItemInfos(List<WatermarkItem> itemInfos) {
        items = itemInfos;
        refresh();
    }

    public TextWatermarkItem findItem(String text) {
        for (WatermarkItem item : items) {
            // TextUtils.equals treats two nulls as equal, so a null text finds the first text item
            // that has none.
            if (item instanceof TextWatermarkItem && TextUtils.equals(((TextWatermarkItem) item).text, text)) {
                return (TextWatermarkItem) item;
            }
        }
        return null;
    }

    /** A text's size in pixels, a picture's width as a fraction of this view's. */
    public void setItemFloat(int itemType, float v) {
        // The parameter is matched against item ids; an unknown id changes nothing but still
        // rebuilds the views.
        WatermarkItem item = getItemInfo(itemType);
        if (item instanceof TextWatermarkItem) {
            ((TextWatermarkItem) item).size = v;
        } else if (item instanceof ImageWatermarkItem) {
            ((ImageWatermarkItem) item).size = v;
        }
        refresh();
    }

    /** A text's colour, a picture's rotation. */
    public void setItemInt(int itemType, int value) {
        WatermarkItem item = getItemInfo(itemType);
        if (item instanceof TextWatermarkItem) {
            ((TextWatermarkItem) item).color = value;
        } else if (item instanceof ImageWatermarkItem) {
            ((ImageWatermarkItem) item).degree = value;
        }
        refresh();
    }

    public void setItemText(int itemType, String text) {
        WatermarkItem item = getItemInfo(itemType);
        if (item instanceof TextWatermarkItem) {
            ((TextWatermarkItem) item).text = text;
            refresh();
        }
    }

    /** Adds a picture at a fifth of this view's width, keeping its aspect. */
    public ImageWatermarkItem addItem(String bitmapName, float x, float y, int degree, int templateType) {
        ImageWatermarkItem item = new ImageWatermarkItem();
        // One more than the highest id, 0 in an empty list.
        for (WatermarkItem other : items) {
            item.id = Math.max(item.id, other.id + 1);
        }
        item.imagePath = bitmapName;
        item.x = x;
        item.y = y;
        item.degree = degree;
        item.templateType = templateType;
        item.size = 0.2f;
        item.heightRatio = 0.2f;
        Bitmap bitmap = WatermarkConfig.getBitmap(bitmapName);
        // Before layout the height is 0, so the ratio stays 0.2 and the aspect is not kept.
        if (bitmap != null && getHeight() > 0) {
            // The height fraction keeps the bitmap's aspect: in a 1000 by 2000 view, a 400 by 200
            // picture gives 0.2 × 1000 × 200 / 400 / 2000 = 0.05, a 200 by 100 box.
            item.heightRatio = item.size * getWidth() * bitmap.getHeight() / bitmap.getWidth() / getHeight();
        }
        items.add(item);
        refresh();
        return item;
    }

    public ImageWatermarkItem addItem(String bitmapName, float x, float y) {
        return addItem(bitmapName, x, y, 0, 0);
    }

    public void setItemPosition(float x, float y, int itemType) {
        WatermarkItem item = getItemInfo(itemType);
        if (item != null) {
            // Only the top-left corner is clamped, so an item at 1 starts at the view's right or
            // bottom edge.
            item.x = Math.max(0, Math.min(1, x));
            item.y = Math.max(0, Math.min(1, y));
            refresh();
        }
    }

    public boolean isItemSelected(int itemType) {
        return selectedId == itemType;
    }

    public int getItemIndex(int itemType) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == itemType) {
                return i;
            }
        }
        return -1;
    }

    public void removeItem(int itemType) {
        int index = getItemIndex(itemType);
        if (index >= 0) {
            items.remove(index);
            refresh();
        }
    }

    public WatermarkItem getItemInfo(int itemType) {
        int index = getItemIndex(itemType);
        return index < 0 ? null : items.get(index);
    }

    public void reset() {
        // Clears the shared list itself, so the caller's items are gone too.
        items.clear();
        selectedId = -1;
        refresh();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Margins and picture sizes are fractions of this view's size, so a new size needs fresh
        // children.
        refresh();
    }

    private void refresh() {
        // Children are recreated from the items each time; nothing is kept from the old views.
        removeAllViews();
        for (WatermarkItem item : items) {
            View view;
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (item instanceof TextWatermarkItem) {
                TextWatermarkItem text = (TextWatermarkItem) item;
                TextView textView = new TextView(getContext());
                textView.setText(text.text);
                textView.setTextColor(text.color);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.size);
                view = textView;
            } else {
                ImageWatermarkItem image = (ImageWatermarkItem) item;
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(WatermarkConfig.getBitmap(image.imagePath));
                imageView.setRotation(image.degree);
                // While the width or height is still 0, the picture gets a 0-pixel box until
                // onSizeChanged() rebuilds it.
                lp.width = (int) (image.size * getWidth());
                lp.height = (int) (image.heightRatio * getHeight());
                view = imageView;
            }
            lp.leftMargin = (int) (item.x * getWidth());
            lp.topMargin = (int) (item.y * getHeight());
            // selectedId changes on touch without a rebuild, so the selected look shows only after
            // the next refresh().
            view.setSelected(item.id == selectedId);
            view.setOnTouchListener(new DragListener(item));
            addView(view, lp);
        }
    }

    private class DragListener implements OnTouchListener {
        private final WatermarkItem item;
        private float lastX;
        private float lastY;

        DragListener(WatermarkItem item) {
            this.item = item;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Before layout the fractions cannot be computed, so the touch is not consumed.
            if (getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // ACTION_DOWN only records the start point below; movement comes from later
                // events.
                selectedId = item.id;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Raw screen coordinates are used because the child itself moves while dragging; a
                // 50 px move in a 1000 px wide view adds 0.05 to x, clamped to 0 to 1.
                item.x = Math.max(0, Math.min(1, item.x + (event.getRawX() - lastX) / getWidth()));
                item.y = Math.max(0, Math.min(1, item.y + (event.getRawY() - lastY) / getHeight()));
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                lp.leftMargin = (int) (item.x * getWidth());
                lp.topMargin = (int) (item.y * getHeight());
                // Only the dragged child's margins change; the other children are not rebuilt.
                v.setLayoutParams(lp);
            }
            // Stored for every event, so each move is measured from the previous event, not from
            // the touch down.
            lastX = event.getRawX();
            lastY = event.getRawY();
            // Consuming every event, ACTION_DOWN included, keeps the gesture's later moves coming
            // to this listener.
            return true;
        }
    }
}
