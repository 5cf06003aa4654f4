package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location;

import android.graphics.RectF;
import android.util.SparseArray;

/**
 * The component location screen, as ToolsConfig drives it.
 */
public interface ToolsListener {
    void setOrientation(int requestedOrientation);

    /** alpha: no preview picture behind the components; show: the viewers' (landscape) picture. */
    void applyPreviewBackground(boolean alpha, boolean show);

    void toggleOrientation();

    void openToolsDialog();

    /** Each component's place, as fractions of the screen, by its id. */
    void showComponents(SparseArray<RectF> components);

    void setComponentVisible(int viewId, boolean visible);
}
