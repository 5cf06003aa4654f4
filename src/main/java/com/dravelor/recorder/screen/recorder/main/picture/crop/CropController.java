/*
 * initCrop fixes the bounds and clips the frame to them. hitTest maps a touch to an edge code, and
 * moveHandle applies a drag delta for that code. moveHandle clamps the frame to the bounds, a
 * minimum size and, if set, the starting aspect ratio, then reports the new size to the listener
 * and redraws the view. draw shades everything outside the frame and adds the outline and the
 * handles. initCrop or setup must run first, or the bounds are empty.
 */
package com.dravelor.recorder.screen.recorder.main.picture.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop frame over a picture: a rectangle kept inside its bounds that the user moves or resizes
 * by its edges. hitTest tells which part a touch grabs (1 none, 2/4/8/16 the left/right/top/bottom
 * edge, or-ed at corners, 32 the inside to move it).
 */
public class CropController {
    /**
     * Each edge code is its own bit, so a corner is two edges or-ed together; for example,
     * top-left is 2|8 = 10. The values 1 and 32 cannot be formed from the edge bits.
     */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT = 2;
    public static final int GROW_RIGHT = 4;
    public static final int GROW_TOP = 8;
    public static final int GROW_BOTTOM = 16;
    public static final int MOVE = 32;

    /**
     * In Grow mode draw adds the handle circles; in None mode only the shade and the outline are
     * drawn.
     */
    public enum HighlightMode {None, Grow}

    /** Where the handles are drawn: on the middle of each edge (In) or on the corners (Out). */
    public enum CropHandle {In, Out}

    /**
     * Every method has an empty default, so a listener can override only what it needs. This class
     * calls onCropMoved from moveHandle.
     */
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
    private final Rect bounds = new Rect();
    private final RectF crop = new RectF();
    private boolean maintainAspect;
    /**
     * Width divided by height, taken once in initCrop and kept through later drags.
     */
    private float aspect;
    private boolean limitSize;
    private HighlightMode mode = HighlightMode.Grow;
    private CropHandle handle = CropHandle.In;
    private CropChangeListener listener;
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shade = new Paint();
    /**
     * 24 dp converted to pixels; for example, 48 px at density 2. It sets the touch reach of the
     * edges, the handle radius (a third of it) and, without the size limit, the minimum side
     * (twice it).
     */
    private final float touchSlop;

    public CropController(View view) {
        this.view = view;
        touchSlop = 24 * view.getResources().getDisplayMetrics().density;
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2 * view.getResources().getDisplayMetrics().density);
        outline.setColor(Color.WHITE);
        shade.setColor(0x88000000);
    }

    public void setup(Rect bounds, RectF cropRect, boolean maintainAspect) {
        // Same as initCrop with the size limit turned off.
        initCrop(bounds, cropRect, maintainAspect, false);
    }

    public void initCrop(Rect bounds, RectF cropRect, boolean maintainAspect, boolean limitSize) {
        this.bounds.set(bounds);
        crop.set(cropRect);
        // Clips the frame to the bounds. If the two do not overlap, RectF.intersect leaves the
        // frame as it was given.
        crop.intersect(bounds.left, bounds.top, bounds.right, bounds.bottom);
        this.maintainAspect = maintainAspect;
        // The aspect is taken from the clipped frame; for example, 300 by 200 gives 1.5. A zero
        // height falls back to 1.
        aspect = crop.height() > 0 ? crop.width() / crop.height() : 1;
        this.limitSize = limitSize;
    }

    public void setChangeListener(CropChangeListener listener) {
        this.listener = listener;
    }

    public void setHighlightMode(HighlightMode mode) {
        this.mode = mode;
    }

    public void setHandle(CropHandle handle) {
        this.handle = handle;
        view.invalidate();
    }

    /** With a limited size the frame is not made smaller than a quarter of its bounds per side. */
    public void setLimitSize(boolean limitSize) {
        this.limitSize = limitSize;
    }

    public Rect getCropRect() {
        // Each edge is rounded separately with Math.round, so 10.5 becomes 11.
        return new Rect(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
    }

    /**
     * An edge counts when the touch is within the slop of that edge and inside the frame's span on
     * the other axis, extended by the slop. Edges win over MOVE, so a touch just inside an edge
     * resizes the frame. On a frame narrower than twice the slop, one touch can match both sides;
     * for example, left|right = 6.
     */
    public int hitTest(float x, float y) {
        boolean vertical = y >= crop.top - touchSlop && y < crop.bottom + touchSlop;
        boolean horizontal = x >= crop.left - touchSlop && x < crop.right + touchSlop;
        int edges = 0;
        if (vertical && Math.abs(x - crop.left) < touchSlop) {
            edges |= GROW_LEFT;
        }
        if (vertical && Math.abs(x - crop.right) < touchSlop) {
            edges |= GROW_RIGHT;
        }
        if (horizontal && Math.abs(y - crop.top) < touchSlop) {
            edges |= GROW_TOP;
        }
        if (horizontal && Math.abs(y - crop.bottom) < touchSlop) {
            edges |= GROW_BOTTOM;
        }
        if (edges != 0) {
            return edges;
        }
        return crop.contains(x, y) ? MOVE : GROW_NONE;
    }

    public void moveHandle(int edge, float dx, float dy) {
        if (edge == MOVE) {
            // Clamps the move so the whole frame stays inside the bounds; for example, with left
            // at 10, bounds left at 0 and dx of -30, the frame moves only -10.
            dx = Math.max(bounds.left - crop.left, Math.min(bounds.right - crop.right, dx));
            dy = Math.max(bounds.top - crop.top, Math.min(bounds.bottom - crop.bottom, dy));
            crop.offset(dx, dy);
        } else {
            // The minimum side is a quarter of the bounds with the limit on, for example 200 for
            // 800-wide bounds; otherwise it is twice the slop.
            float minWidth = limitSize ? bounds.width() / 4f : touchSlop * 2;
            float minHeight = limitSize ? bounds.height() / 4f : touchSlop * 2;
            if ((edge & GROW_LEFT) != 0) {
                // Each dragged edge stays inside the bounds and at least the minimum size away
                // from the opposite edge, which does not move.
                crop.left = Math.max(bounds.left, Math.min(crop.right - minWidth, crop.left + dx));
            }
            if ((edge & GROW_RIGHT) != 0) {
                crop.right = Math.min(bounds.right, Math.max(crop.left + minWidth, crop.right + dx));
            }
            if ((edge & GROW_TOP) != 0) {
                crop.top = Math.max(bounds.top, Math.min(crop.bottom - minHeight, crop.top + dy));
            }
            if ((edge & GROW_BOTTOM) != 0) {
                crop.bottom = Math.min(bounds.bottom, Math.max(crop.top + minHeight, crop.bottom + dy));
            }
            // A side drag keeps the new width; a top or bottom drag takes width from height times
            // aspect. The size then shrinks to fit the room from the anchored edges. For example,
            // aspect 1.5 and width 300 give a height of 200; with only 150 of room below the top,
            // the scale is 0.75, giving 225 by 150.
            if (maintainAspect) {
                boolean horizontalDrag = (edge & (GROW_LEFT | GROW_RIGHT)) != 0;
                float w = horizontalDrag ? crop.width() : crop.height() * aspect;
                float h = w / aspect;
                float maxW = (edge & GROW_LEFT) != 0 ? crop.right - bounds.left : bounds.right - crop.left;
                float maxH = (edge & GROW_TOP) != 0 ? crop.bottom - bounds.top : bounds.bottom - crop.top;
                float scale = Math.min(1f, Math.min(maxW / w, maxH / h));
                w *= scale;
                h *= scale;
                // A left drag anchors the right edge, and any other drag anchors the left; top and
                // bottom work the same way.
                if ((edge & GROW_LEFT) != 0) {
                    crop.left = crop.right - w;
                } else {
                    crop.right = crop.left + w;
                }
                if ((edge & GROW_TOP) != 0) {
                    crop.top = crop.bottom - h;
                } else {
                    crop.bottom = crop.top + h;
                }
            }
        }
        if (listener != null) {
            // The listener gets the frame's size as fractions of the bounds; for example, 400 by
            // 300 in 800 by 600 gives 0.5 and 0.5.
            listener.onCropMoved(crop.width() / bounds.width(), crop.height() / bounds.height());
        }
        view.invalidate();
    }

    public void draw(Canvas canvas) {
        // With even-odd fill, the area inside both rectangles is left empty, so only the part of
        // the bounds outside the frame is shaded.
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(bounds.left, bounds.top, bounds.right, bounds.bottom, Path.Direction.CW);
        outside.addRect(crop, Path.Direction.CW);
        canvas.drawPath(outside, shade);
        canvas.drawRect(crop, outline);
        if (mode == HighlightMode.Grow) {
            // The handle radius is a third of the slop; for example, 16 px at density 2.
            float r = touchSlop / 3;
            if (handle == CropHandle.Out) {
                canvas.drawCircle(crop.left, crop.top, r, outline);
                canvas.drawCircle(crop.right, crop.top, r, outline);
                canvas.drawCircle(crop.left, crop.bottom, r, outline);
                canvas.drawCircle(crop.right, crop.bottom, r, outline);
            } else {
                canvas.drawCircle(crop.left, crop.centerY(), r, outline);
                canvas.drawCircle(crop.right, crop.centerY(), r, outline);
                canvas.drawCircle(crop.centerX(), crop.top, r, outline);
                canvas.drawCircle(crop.centerX(), crop.bottom, r, outline);
            }
        }
    }
}
