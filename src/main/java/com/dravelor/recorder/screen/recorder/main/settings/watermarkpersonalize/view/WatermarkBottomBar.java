/*
 * Builds two text buttons in code, reset then confirm in the layout's order. Their clicks are
 * forwarded to one listener, which can be set or replaced at any time.
 */
package com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;

/**
 * The preview's bar with its reset and confirm buttons.
 */
public class WatermarkBottomBar extends LinearLayout {

    public interface WatermarkBarListener {
        void onResetClick(View v);

        void onConfirmClick(View v);
    }

    private final TextView resetButton;
    private final TextView confirmButton;
    private WatermarkBarListener listener;

    public WatermarkBottomBar(Context context) {
        super(context);
        resetButton = addButton(context, R.string.durec_watermark_reset);
        confirmButton = addButton(context, R.string.durec_common_confirm);
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are dropped.
                if (listener != null) {
                    listener.onResetClick(v);
                }
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmClick(v);
                }
            }
        });
    }

    private TextView addButton(Context context, int textId) {
        TextView button = new TextView(context);
        button.setText(textId);
        button.setTextColor(0xFFFFFFFF);
        // 8 dp in pixels on every side, for example 16 at density 2; the cast truncates.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        addView(button);
        return button;
    }

    /**
     * Replaces any earlier listener; null silences both buttons.
     */
    public void setOnItemClickedListener(WatermarkBarListener listener) {
        this.listener = listener;
    }

    public void setBarEnabled(boolean enabled) {
        // Both buttons follow one flag; disabled buttons stop passing clicks to the listener.
        resetButton.setEnabled(enabled);
        confirmButton.setEnabled(enabled);
    }
}
