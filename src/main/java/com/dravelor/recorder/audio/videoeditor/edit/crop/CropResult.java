package com.dravelor.recorder.audio.videoeditor.edit.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.dravelor.recorder.audio.videoeditor.edit.brush.BrushTool;

import unnamed.EditToolManager;

/**
 * The edited picture: the (cropped) bitmap, and as the result that bitmap with the current
 * brush's strokes drawn over it.
 */
public class CropResult {
    private Bitmap bitmap;
    private final CropImageView view;

    CropResult(Bitmap bitmap, CropImageView view) {
        this.bitmap = bitmap;
        this.view = view;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** A new bitmap: the picture with the doodle, which covers the view's bitmap range rect. */
    public Bitmap getResult() {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Object tool = EditToolManager.getInstance().getCurrentTool();
        RectF range = view.getBitmapRangeRect();
        if (tool instanceof BrushTool && ((BrushTool) tool).hasStrokes() && !range.isEmpty()) {
            Canvas canvas = new Canvas(result);
            canvas.scale(result.getWidth() / range.width(), result.getHeight() / range.height());
            ((BrushTool) tool).draw(canvas);
        }
        return result;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
