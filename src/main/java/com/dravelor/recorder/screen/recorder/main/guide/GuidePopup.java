/*
 * A PopupWindow whose content is a padded text view built from a Config. setConfig must run before
 * show(), since show() reads the stored config's anchor, gravity and offset. The anchor serves
 * showAtLocation as the window to place over, and gravity and offset position the bubble within
 * it.
 */
package com.dravelor.recorder.screen.recorder.main.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A guide bubble: its text, shown over its anchor view at the given gravity and vertical offset;
 * a tap outside closes it.
 */
public class GuidePopup extends PopupWindow {
    private final Context context;
    private Config config;

    public GuidePopup(Context context) {
        super(context);
        this.context = context;
        setOutsideTouchable(true);
        // Focusable together with outside touchable lets a touch outside the bubble dismiss the
        // popup.
        setFocusable(true);
    }

    public void setConfig(Config config) {
        this.config = config;
        TextView text = new TextView(context);
        text.setText(config.text);
        text.setBackgroundColor(0xE0303030);
        text.setTextColor(0xFFFFFFFF);
        // 8 dp in pixels, e.g. 24 px at density 3.0.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        setContentView(text);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        // The offset is the y shift only; x is always 0.
        showAtLocation(config.anchor, config.gravity, 0, config.offset);
    }

    public static class Config {
        private CharSequence text;
        private int gravity;
        private int offset;
        private View anchor;

        public static class Builder {
            private final Config config = new Config();

            public Builder setText(CharSequence text) {
                config.text = text;
                return this;
            }

            public Builder setGravity(int gravity) {
                config.gravity = gravity;
                return this;
            }

            public Builder setOffset(int offset) {
                config.offset = offset;
                return this;
            }

            public Builder setAnchor(View anchor) {
                config.anchor = anchor;
                return this;
            }

            /**
             * Returns the same instance on each call, so later setter calls change configs already
             * built.
             */
            public Config build() {
                return config;
            }
        }
    }
}
