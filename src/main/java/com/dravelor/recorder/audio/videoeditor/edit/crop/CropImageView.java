/*
 * Adds a crop frame on top of the touch image view from ImageViewTouchBase. With crop mode off,
 * touches go to the base class. With it on, a drag from the bottom-right corner resizes the frame
 * and a drag inside moves it; each step is clamped to getBitmapRect and reported through
 * onFrameChanged. The frame is in view coordinates, and setAspect and resetFrame refit it with
 * fitAspect.
 */
package com.dravelor.recorder.audio.videoeditor.edit.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The picture being edited. In crop mode a frame shows over it: dragged inside it moves, dragged
 * at a corner it resizes (keeping the aspect when one is set), and it stays on the picture. The
 * bitmap range rect is the area the doodle layer covers.
 */
public class CropImageView extends ImageViewTouchBase {
    private final RectF bitmapRangeRect = new RectF();
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /**
     * Both the grab distance around the corner and the smallest width and height a resize allows.
     */
    private final float handle;
    private boolean cropMode;
    private int aspectX;
    private int aspectY;
    private int dragMode;
    private float lastX;
    private float lastY;
    /**
     * Run on every move event of a drag in crop mode, even when the frame did not change.
     */
    Runnable onFrameChanged;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_MOVE = 1;
    private static final int DRAG_CORNER = 2;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handle = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(0xFFFFFFFF);
        shadePaint.setColor(0x99000000);
    }

    public void setBitmapRangeRect(RectF rect) {
        bitmapRangeRect.set(rect);
    }

    public RectF getBitmapRangeRect() {
        return bitmapRangeRect;
    }

    void setCropMode(boolean on) {
        // The frame is reset only when crop mode turns on, so setting it on again keeps the user's
        // frame.
        if (on && !cropMode) {
            resetFrame();
        }
        cropMode = on;
        invalidate();
    }

    /** The frame over the whole picture (as large as the aspect allows). */
    void resetFrame() {
        frame.set(getBitmapRect());
        fitAspect();
        invalidate();
    }

    /** 0, 0 for a free frame. */
    void setAspect(int x, int y) {
        aspectX = x;
        aspectY = y;
        resetFrame();
    }

    RectF getFrame() {
        return frame;
    }

    private void fitAspect() {
        if (aspectX <= 0 || aspectY <= 0 || frame.isEmpty()) {
            return;
        }
        float width = frame.width();
        // Shrinks about the centre to the aspect: 400 x 300 at 1:1 becomes 300 x 300, and at 16:9
        // it becomes 400 x 225.
        float height = width * aspectY / aspectX;
        if (height > frame.height()) {
            height = frame.height();
            width = height * aspectX / aspectY;
        }
        float cx = frame.centerX();
        float cy = frame.centerY();
        frame.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cropMode) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The corner is tested first, so a touch near the bottom-right corner resizes even
                // inside the frame; the test box reaches handle past the corner on every side.
                if (Math.abs(x - frame.right) < handle && Math.abs(y - frame.bottom) < handle) {
                    dragMode = DRAG_CORNER;
                } else if (frame.contains(x, y)) {
                    dragMode = DRAG_MOVE;
                } else {
                    dragMode = DRAG_NONE;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE) {
                    return true;
                }
                RectF bounds = getBitmapRect();
                float dx = x - lastX;
                float dy = y - lastY;
                if (dragMode == DRAG_MOVE) {
                    // Caps the step so no edge crosses the picture: with the left edge 10 px in
                    // from it, a 30 px step left moves only 10.
                    dx = Math.max(bounds.left - frame.left, Math.min(bounds.right - frame.right, dx));
                    dy = Math.max(bounds.top - frame.top, Math.min(bounds.bottom - frame.bottom, dy));
                    frame.offset(dx, dy);
                } else {
                    // Only right and bottom change; top and left stay put while resizing.
                    float right = Math.max(frame.left + handle, Math.min(bounds.right, frame.right + dx));
                    float bottom = Math.max(frame.top + handle, Math.min(bounds.bottom, frame.bottom + dy));
                    // Height follows width, and if it runs below the picture both shrink: at 4:3
                    // with width 400 and 250 px of room, the frame becomes 333.3 x 250.
                    if (aspectX > 0 && aspectY > 0) {
                        float width = right - frame.left;
                        float height = width * aspectY / aspectX;
                        if (frame.top + height > bounds.bottom) {
                            height = bounds.bottom - frame.top;
                            width = height * aspectX / aspectY;
                        }
                        right = frame.left + width;
                        bottom = frame.top + height;
                    }
                    frame.right = right;
                    frame.bottom = bottom;
                }
                lastX = x;
                lastY = y;
                if (onFrameChanged != null) {
                    onFrameChanged.run();
                }
                invalidate();
                return true;
            default:
                // Up, cancel and pointer events end the drag.
                dragMode = DRAG_NONE;
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!cropMode || frame.isEmpty()) {
            return;
        }
        Path shade = new Path();
        // Even-odd fill shades the picture outside the frame and leaves the frame's inside clear.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(getBitmapRect(), Path.Direction.CW);
        shade.addRect(frame, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(frame, framePaint);
        canvas.drawCircle(frame.right, frame.bottom, handle / 3, framePaint);
    }
}
