/*
 * Floating-window view that inflates a small layout into itself and keeps references to its red
 * and white dot views.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.center;

import android.content.Context;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class LittleFloatingView extends FrameLayout {
    private View contentView;
    private View redDotView;
    private View whiteDotView;

    public LittleFloatingView(Context context) {
        super(context);
        initViews();
    }

    public LittleFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot false and then added explicitly, so the reference returned is
        // the layout root and not this FrameLayout.
        contentView = LayoutInflater.from(getContext()).inflate(R.id.action_mode_bar, this, false);
        redDotView = contentView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_float_little_view_dot_red);
        whiteDotView = contentView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_float_little_view_dot_white);
        addView(contentView);
    }

    @Override
    public void setVisibility(int visibility) {
        // Only delegates to FrameLayout and adds no behaviour of its own.
        super.setVisibility(visibility);
    }
}
