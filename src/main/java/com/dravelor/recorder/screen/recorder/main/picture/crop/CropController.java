package com.dravelor.recorder.screen.recorder.main.picture.crop;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop rectangle over an image or video frame: its edges and body are dragged with
 * moveHandle (hitTest tells which: edge flags 2 left, 4 right, 8 top, 16 bottom, 32 the whole
 * rectangle, 1 none), kept inside the frame and, with the size limit, at least a fifth of it.
 * The listener hears the rectangle's width and height as fractions of the frame while it moves.
 */
public class CropController {
    public static final int NONE = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 4;
    public static final int TOP = 8;
    public static final int BOTTOM = 16;
    public static final int MOVE = 32;

    public enum CropHandle { In, Out }

    public enum HighlightMode { None, Grow }

    public interface CropChangeListener {
        default void onCropMoved(float widthRatio, float heightRatio) {
        }

        default void onCropReleased(float originX, float originY) {
        }

        default void onCropMove(float x, float y) {
        }

        default void onCropRelease(float x, float y) {
        }
    }

    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect imageRect = new Rect();
    private final RectF cropRect = new RectF();
    private CropHandle handle = CropHandle.In;
    private HighlightMode highlightMode = HighlightMode.Grow;
    private boolean limitSize;
    private CropChangeListener listener;

    public CropController(View view) {
        this.view = view;
    }

    public void initCrop(Rect imageRect, RectF cropRect, boolean maintainAspect, boolean limitSize) {
        this.imageRect = new Rect(imageRect);
        this.cropRect.set(cropRect);
        this.limitSize = limitSize;
    }

    public void setChangeListener(CropChangeListener listener) {
        this.listener = listener;
    }

    public void setHandle(CropHandle handle) {
        this.handle = handle;
        view.invalidate();
    }

    public void setLimitSize(boolean limitSize) {
        this.limitSize = limitSize;
    }

    public void setHighlightMode(HighlightMode mode) {
        highlightMode = mode;
    }

    public Rect getCropRect() {
        return new Rect(Math.round(cropRect.left), Math.round(cropRect.top), Math.round(cropRect.right),
                Math.round(cropRect.bottom));
    }

    public int hitTest(float x, float y) {
        if (highlightMode == HighlightMode.None) {
            return NONE;
        }
        float slop = 24 * view.getResources().getDisplayMetrics().density;
        boolean inY = y >= cropRect.top - slop && y <= cropRect.bottom + slop;
        boolean inX = x >= cropRect.left - slop && x <= cropRect.right + slop;
        int edges = 0;
        if (inY && Math.abs(x - cropRect.left) < slop) edges |= LEFT;
        if (inY && Math.abs(x - cropRect.right) < slop) edges |= RIGHT;
        if (inX && Math.abs(y - cropRect.top) < slop) edges |= TOP;
        if (inX && Math.abs(y - cropRect.bottom) < slop) edges |= BOTTOM;
        if (edges != 0) {
            return edges;
        }
        return cropRect.contains(x, y) ? MOVE : NONE;
    }

    public void moveHandle(int edges, float dx, float dy) {
        if (edges == MOVE) {
            dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
            dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
            cropRect.offset(dx, dy);
            if (listener != null) {
                listener.onCropReleased(cropRect.left, cropRect.top);
            }
        } else {
            float minWidth = limitSize ? imageRect.width() / 5f : 1;
            float minHeight = limitSize ? imageRect.height() / 5f : 1;
            if ((edges & LEFT) != 0) {
                cropRect.left = Math.max(imageRect.left, Math.min(cropRect.left + dx, cropRect.right - minWidth));
            }
            if ((edges & RIGHT) != 0) {
                cropRect.right = Math.min(imageRect.right, Math.max(cropRect.right + dx, cropRect.left + minWidth));
            }
            if ((edges & TOP) != 0) {
                cropRect.top = Math.max(imageRect.top, Math.min(cropRect.top + dy, cropRect.bottom - minHeight));
            }
            if ((edges & BOTTOM) != 0) {
                cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.bottom + dy, cropRect.top + minHeight));
            }
            if (listener != null && imageRect.width() > 0 && imageRect.height() > 0) {
                listener.onCropMoved(cropRect.width() / imageRect.width(), cropRect.height() / imageRect.height());
            }
        }
        view.invalidate();
    }

    public void draw(Canvas canvas) {
        Path outside = new Path();
        outside.addRect(new RectF(imageRect), Path.Direction.CW);
        outside.addRect(cropRect, Path.Direction.CCW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(highlightMode == HighlightMode.Grow ? 0xFFF27128 : 0xFFFFFFFF);
        RectF frame = new RectF(cropRect);
        if (handle == CropHandle.In) {
            frame.inset(1.5f, 1.5f);
        }
        canvas.drawRect(frame, paint);
    }
}
