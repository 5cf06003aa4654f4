package unnamed;

import com.dravelor.recorder.audio.videoeditor.edit.brush.BrushTool;

/**
 * The editing tools in use: the registered brush and the tool that is selected.
 */
public class EditToolManager {
    private static final EditToolManager INSTANCE = new EditToolManager();
    private BrushTool brushTool;
    private Object currentTool;

    public static EditToolManager getInstance() {
        return INSTANCE;
    }

    public BrushTool getBrushTool() {
        return brushTool;
    }

    /** Registers the brush; null unregisters it, and it stops being the selected tool. */
    public void setBrushTool(BrushTool brushTool) {
        if (brushTool == null && currentTool == this.brushTool) {
            currentTool = null;
        }
        this.brushTool = brushTool;
    }

    public void selectTool(Object tool) {
        currentTool = tool;
    }

    public void setCurrentTool(Object tool) {
        selectTool(tool);
    }

    /** Registers the brush and selects it. */
    public void updateTool(BrushTool tool) {
        setBrushTool(tool);
        selectTool(tool);
    }

    public Object getCurrentTool() {
        return currentTool;
    }
}
