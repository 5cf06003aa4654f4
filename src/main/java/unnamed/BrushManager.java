/*
 * Holds one process-wide current brush in a static field, which is null until a brush is set;
 * attachTool does the same as setCurrentBrush.
 */
package unnamed;

import com.dravelor.recorder.audio.videoeditor.edit.brush.BrushTool;

/**
 * The brush that the doodle surface draws with.
 */
public class BrushManager {
    private static BrushTool currentBrush;

    public static BrushTool getCurrentBrush() {
        return currentBrush;
    }

    public static void setCurrentBrush(BrushTool brush) {
        currentBrush = brush;
    }

    public static void attachTool(BrushTool brush) {
        setCurrentBrush(brush);
    }
}
