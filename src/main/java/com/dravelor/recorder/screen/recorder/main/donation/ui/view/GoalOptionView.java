/*
 * Pager page that previews one goal style with a check mark. A tap shows this page's own mark and
 * reports the page and its style to the listener.
 */
package com.dravelor.recorder.screen.recorder.main.donation.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One live goal style on the goal settings' pager: the style's preview; a tap selects it.
 */
public class GoalOptionView extends FrameLayout {

    public interface OnSelectedListener {
        void onSelected(GoalOptionView styleSelected, int style);
    }

    private final LiveGoalViewGroup preview;
    private final TextView mark;
    private int style;
    private OnSelectedListener listener;

    public GoalOptionView(Context context) {
        super(context);
        preview = new LiveGoalViewGroup(context);
        addView(preview);
        mark = new TextView(context);
        mark.setText("\u2713");
        mark.setTextColor(Color.GREEN);
        addView(mark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
        // Starts unmarked. A tap only turns this page's mark on; the other pages must be cleared
        // with setOptionSelected(false).
        setOptionSelected(false);
        setOnClickListener(v -> {
            setOptionSelected(true);
            if (listener != null) {
                listener.onSelected(this, style);
            }
        });
    }

    public void setStyle(int style) {
        this.style = style;
        // The style is also passed to the preview so that it draws in that style.
        preview.setStyle(style);
    }

    public boolean isStyle(int style) {
        return this.style == style;
    }

    public void setOptionSelected(boolean selected) {
        // INVISIBLE rather than GONE keeps the mark's space, so the page doesn't shift when the
        // selection changes.
        mark.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }
}
