/*
 * Shows guide bubbles as popup windows tied to anchor views. Items are gathered with setGuideItem,
 * which replaces the list, or addGuideItem, which appends. show() then builds one text popup for
 * each item whose anchor is attached to a window, and records each popup in a list. Each popup's
 * dismiss listener removes it from that list and, once the list is empty, tells the
 * DismissListener, so isShowing() and the listener both follow the list. The cancelable and
 * fullscreen flags are read only inside show(), so they must be set before it to take effect.
 */
package com.dravelor.recorder.screen.recorder.main.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide bubbles: each item shows its text in a popup beside its anchor view, above it for
 * Gravity.TOP and below it otherwise, moved by the item's offset. A tap on a bubble closes it.
 */
public class FloatingGuide {
    private final Context context;
    /**
     * Items are kept after show(), so a second show() call puts up a second bubble for each item.
     */
    private final List<GuideItem> items = new ArrayList<>();
    /**
     * Popups now up; an entry leaves only through its own dismiss listener or through dismiss().
     */
    private final List<PopupWindow> popups = new ArrayList<>();
    private boolean cancelable;
    private DismissListener dismissListener;
    private boolean fullscreenMode;

    /** Told when the last bubble shown has closed. */
    public interface DismissListener {
        void onDismiss(FloatingGuide guide);
    }

    public FloatingGuide(Context context) {
        this.context = context;
    }

    public void setGuideItem(GuideItem item) {
        items.clear();
        items.add(item);
    }

    public void addGuideItem(GuideItem item) {
        items.add(item);
    }

    public void setItem(GuideItem item) {
        setGuideItem(item);
    }

    public void addItem(GuideItem item) {
        addGuideItem(item);
    }

    /** A cancelable guide also closes on a touch outside its bubbles. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** Over a fullscreen page the bubbles may reach the screen edges (no status bar). */
    public void setFullscreenMode(boolean fullscreenMode) {
        this.fullscreenMode = fullscreenMode;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public boolean isShowing() {
        return !popups.isEmpty();
    }

    public void show() {
        for (GuideItem item : items) {
            // An anchor with no window token is not attached to a window and a popup cannot be
            // shown against it, so the item is skipped without notice.
            if (item.anchorView == null || item.anchorView.getWindowToken() == null) {
                continue;
            }
            TextView textView = new TextView(context);
            textView.setText(item.text);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(0xE6333333);
            // 8 dp of padding in pixels, e.g. density 2.0 gives 16 px per side.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(pad, pad, pad, pad);
            final PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
            popup.setOutsideTouchable(cancelable);
            popup.setClippingEnabled(!fullscreenMode);
            popup.setOnDismissListener(() -> {
                popups.remove(popup);
                if (popups.isEmpty() && dismissListener != null) {
                    dismissListener.onDismiss(FloatingGuide.this);
                }
            });
            // Measured before showing because the TOP case needs the bubble's height.
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The drop-down origin is the anchor's bottom edge, so TOP lifts the bubble by the
            // anchor height plus its own height plus the offset: anchor 100, bubble 40 and offset
            // 10 give y = -150, and the bubble ends 10 px above the anchor. Any other gravity
            // moves it offset pixels below the anchor.
            int y = item.gravity == Gravity.TOP
                    ? -(item.anchorView.getHeight() + textView.getMeasuredHeight() + item.offset)
                    : item.offset;
            int x = 0;
            if (item.position != null) {
                // The position is on screen; the drop-down offset is from the anchor's left edge.
                int[] anchor = new int[2];
                item.anchorView.getLocationOnScreen(anchor);
                // E.g. anchor left edge at 200 and position x 260 give x = 60.
                x = item.position.x - anchor[0];
            }
            popup.showAsDropDown(item.anchorView, x, y);
            popups.add(popup);
        }
    }

    public void dismiss() {
        // Iterates a copy because each dismiss() runs the listener that removes that popup from
        // the list; the last one also calls the DismissListener.
        for (PopupWindow popup : new ArrayList<>(popups)) {
            popup.dismiss();
        }
        popups.clear();
    }

    /**
     * Defaults: below the anchor, offset 0, and with no position the bubble starts at the anchor's
     * left edge.
     */
    public static class GuideItem {
        CharSequence text;
        int gravity = Gravity.BOTTOM;
        int offset;
        View anchorView;
        Point position;

        public void setTargetView(View targetView) {
            anchorView = targetView;
        }

        public static class GuideItemBuilder {
            /**
             * build() returns this one instance each time, so setters called after build() still
             * change the built item.
             */
            private final GuideItem item = new GuideItem();

            public GuideItemBuilder setText(CharSequence text) {
                item.text = text;
                return this;
            }

            public GuideItemBuilder setGravity(int gravity) {
                item.gravity = gravity;
                return this;
            }

            public GuideItemBuilder setOffset(int offset) {
                item.offset = offset;
                return this;
            }

            public GuideItemBuilder setAnchorView(View anchorView) {
                item.anchorView = anchorView;
                return this;
            }

            public GuideItemBuilder setPosition(Point position) {
                item.position = position;
                return this;
            }

            public GuideItemBuilder setAnchor(View anchorView) {
                return setAnchorView(anchorView);
            }

            public GuideItem build() {
                return item;
            }
        }
    }
}
