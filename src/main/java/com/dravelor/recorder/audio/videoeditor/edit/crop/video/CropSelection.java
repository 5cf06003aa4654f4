/*
 * Keeps one crop rectangle in image coordinates (imageRect) and maps it through imageMatrix to a
 * screen rectangle (displayRect). It draws the dimmed surround, the frame, the corner marks and a
 * thirds grid, and turns touch positions and drag deltas into moves and resizes. setup must run
 * before any other method, since it supplies the matrix, the rectangle, the limit bounds and the
 * drawing resources. A touch goes to hitTest, which returns a handle code, and then to applyDrag
 * with screen deltas. applyDrag converts them to image units and calls translateBy or resizeFrom,
 * which both clamp to limitRect, refresh displayRect and invalidate the host view.
 */
package com.dravelor.recorder.audio.videoeditor.edit.crop.video;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.PhotoEditActivity;
import com.dravelor.recorder.audio.videoeditor.edit.crop.CropChangeListener;

import unnamed.ActivityUtils;
import unnamed.MatrixUtils;

public class CropSelection {
    /**
     * Screen-pixel rectangle derived from imageRect by computeDisplayRect; it is recomputed after
     * every move or resize and is read by draw.
     */
    public Rect displayRect;
    /**
     * Crop area in image coordinates; after setup it is the same object the caller passed in, so
     * moves and resizes write into the caller's RectF.
     */
    public RectF imageRect;
    public Matrix imageMatrix;
    public boolean selected;
    /**
     * Bounds in image coordinates that moves and resizes keep imageRect inside.
     */
    private RectF limitRect;
    private Drawable handleDrawable;
    private boolean  keepAspect;
    /**
     * Any value but None makes draw paint the thirds grid; Initial is cleared back to None after
     * one draw.
     */
    private DragMode dragMode;
    private View host;
    /**
     * handleHalfSize is half the side of each square touch target around the corners and edge
     * midpoints; minSize is the smallest crop width in image units once setup has filled it.
     */
    private int handleHalfSize, minSize, handlePadding,
            cornerLength, cornerInset, cornerReach;

    /**
     * aspectRatio is width over height of the rectangle given to setup and fixes the ratio while
     * keepAspect is on; edgeGap pulls the grid lines in from the frame.
     */
    private float aspectRatio, edgeGap;
    private CropChangeListener listener;
    private boolean circular;
    private final Paint outsidePaint;
    private final Paint clearPaint;
    private final Paint gridPaint;
    private final Paint cornerPaint;
    /**
     * When true, an edge handle moves only its own edge; when false, it grows the rectangle evenly
     * on both sides of each axis.
     */
    protected boolean singleAxisDrag;

    public enum DragMode {
        None, Move, Grow, Initial
    }

    public CropSelection(View host) {
        dragMode = DragMode.None;
        keepAspect = false;
        circular = false;
        outsidePaint = new Paint();
        clearPaint = new Paint();
        gridPaint = new Paint();
        cornerPaint = new Paint();
        singleAxisDrag = true;
        this.host = host;
    }

    /**
     * Called at the end of setup, so handleDrawable and the corner sizes exist only after setup,
     * and draw relies on them. cornerReach is twice cornerInset, which makes each corner bar
     * cornerInset thick.
     */
    private void initResources() {
        Resources resources = host.getResources();
        this.handleDrawable = resources.getDrawable(R.drawable.bg_crop_selected);
        this.edgeGap = ActivityUtils.dpToPx(host.getContext(), 1.0f);
        this.handleHalfSize = ActivityUtils.dpToPx(host.getContext(), 6.0f)+1;
        this.cornerLength = ActivityUtils.dpToPx(host.getContext(), 20.0F);
        this.cornerInset = ActivityUtils.dpToPx(host.getContext(), 2.0F);
        this.cornerPaint.setAntiAlias(true);
        this.cornerPaint.setColor(resources.getColor(R.color.color_F27128));
        this.cornerPaint.setStrokeWidth(ActivityUtils.dpToPx(host.getContext(), 2.0f));
        this.cornerPaint.setStyle(Paint.Style.STROKE);
        this.cornerReach = this.cornerInset * 2;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean z) {
        this.selected = z;
    }


    public void setSingleAxisDrag(boolean z) {
        this.singleAxisDrag = z;
    }

    /**
     * Draws in view coordinates using displayRect, and z turns on the corner marks. The dimming
     * and the frame appear while the selection is selected or while the activity's static
     * cropEdited flag is set.
     */
    public void draw(Canvas canvas, boolean z) {
        canvas.save();
        Path path = new Path();
        Rect rect = new Rect();
        this.host.getDrawingRect(rect);
        // Clipping with DIFFERENCE excludes the crop area, so the full-view fill that follows
        // darkens only the outside. The circle's diameter is the rectangle's width.
        if (this.circular) {
            float width = this.displayRect.width();
            float height = this.displayRect.height();
            float f = width;
            path.addCircle(this.displayRect.left + (width / 2.0F), this.displayRect.top + (height / 2.0F), f / 2.0F, Path.Direction.CW);
            canvas.clipPath(path, Region.Op.DIFFERENCE);
        } else {
            path.addRect(new RectF(this.displayRect), Path.Direction.CW);
            canvas.clipPath(path, Region.Op.DIFFERENCE);
        }
        Paint paint;
        if (this.isSelected() || PhotoEditActivity.cropEdited) {
            paint =  outsidePaint;
        } else {
            paint = clearPaint;
        }
        canvas.drawRect(rect, paint);
        // Restoring before the frame means the frame and handles are not clipped away by the
        // excluded crop area.
        canvas.restore();
        if (this.selected || PhotoEditActivity.cropEdited) {
            this.handleDrawable.setBounds(this.displayRect.left - this.handlePadding, this.displayRect.top - this.handlePadding, this.displayRect.right + this.handlePadding, this.displayRect.bottom + this.handlePadding);
            this.handleDrawable.draw(canvas);
        }
        if (z) {
            this.drawCornerHandles(canvas);
        }
        // The whole condition is true for any mode but None, so the grid shows only during Move or
        // Grow, or for one frame in Initial.
        if (this.dragMode != DragMode.None || this.dragMode == DragMode.Initial) {
            if (this.dragMode == DragMode.Initial) {
                this.dragMode = DragMode.None;
            }
            // Two horizontal and two vertical lines sit at the thirds; for a 300 by 300 rect at
            // the origin they fall at 100 and 200. Horizontal lines run from edgeGap inside the
            // left edge to twice edgeGap inside the right, and vertical lines stop edgeGap short
            // of the top and bottom.
            int width2 = this.displayRect.width() / 3;
            int height2 = this.displayRect.height() / 3;
            float[] pts = new float[]{(float)(this.displayRect.left) + this.edgeGap, (float)(this.displayRect.top + height2), (float)this.displayRect.right - this.edgeGap * 2.0F, (float)(this.displayRect.top + height2), (float)this.displayRect.left + this.edgeGap, (float)(this.displayRect.top + 2 * height2), (float)this.displayRect.right - this.edgeGap * 2.0F, (float)(this.displayRect.top + 2 * height2), (float)(this.displayRect.left + width2), (float)this.displayRect.top + this.edgeGap, (float)(this.displayRect.left + width2), (float)this.displayRect.bottom - this.edgeGap, (float)(this.displayRect.left + 2 * width2), (float)this.displayRect.top + this.edgeGap, (float)(this.displayRect.left + 2 * width2), (float)this.displayRect.bottom - this.edgeGap};
            canvas.drawLines(pts, this.gridPaint);
        }
    }

    /**
     * Draws eight bars, two per corner forming an L, in the order top-left, top-right,
     * bottom-left, bottom-right, with the horizontal bar first. Each bar starts cornerInset inside
     * the frame corner, is cornerLength long and cornerInset thick, and is outlined with the
     * stroked cornerPaint.
     */
    private void drawCornerHandles(Canvas canvas) {
        canvas.drawRect((float)(this.displayRect.left - this.handlePadding + this.cornerInset), (float)(this.displayRect.top - this.handlePadding + this.cornerInset), (float)(this.displayRect.left - this.handlePadding + this.cornerInset + this.cornerLength), (float)(this.displayRect.top - this.handlePadding + this.cornerReach), this.cornerPaint);
        canvas.drawRect((float)(this.displayRect.left - this.handlePadding + this.cornerInset), (float)(this.displayRect.top - this.handlePadding + this.cornerInset), (float)(this.displayRect.left - this.handlePadding + this.cornerReach), (float)(this.displayRect.top - this.handlePadding + this.cornerInset + this.cornerLength), this.cornerPaint);
        canvas.drawRect((float)(this.displayRect.right + this.handlePadding - this.cornerLength - this.cornerInset), (float)(this.displayRect.top - this.handlePadding + this.cornerInset), (float)(this.displayRect.right + this.handlePadding - this.cornerInset), (float)(this.displayRect.top - this.handlePadding + this.cornerReach), this.cornerPaint);
        canvas.drawRect((float)(this.displayRect.right + this.handlePadding - this.cornerReach), (float)(this.displayRect.top - this.handlePadding + this.cornerInset), (float)(this.displayRect.right + this.handlePadding - this.cornerInset), (float)(this.displayRect.top - this.handlePadding + this.cornerInset + this.cornerLength), this.cornerPaint);
        canvas.drawRect((float)(this.displayRect.left - this.handlePadding + this.cornerInset), (float)(this.displayRect.bottom + this.handlePadding - this.cornerReach), (float)(this.displayRect.left - this.handlePadding + this.cornerInset + this.cornerLength), (float)(this.displayRect.bottom + this.handlePadding - this.cornerInset), this.cornerPaint);
        canvas.drawRect((float)(this.displayRect.left - this.handlePadding + this.cornerInset), (float)(this.displayRect.bottom + this.handlePadding - this.cornerInset - this.cornerLength), (float)(this.displayRect.left - this.handlePadding + this.cornerReach), (float)(this.displayRect.bottom + this.handlePadding - this.cornerInset), this.cornerPaint);
        canvas.drawRect((float)(this.displayRect.right + this.handlePadding - this.cornerLength - this.cornerInset), (float)(this.displayRect.bottom + this.handlePadding - this.cornerReach), (float)(this.displayRect.right + this.handlePadding - this.cornerInset), (float)(this.displayRect.bottom + this.handlePadding - this.cornerInset), this.cornerPaint);
        canvas.drawRect((float)(this.displayRect.right + this.handlePadding - this.cornerReach), (float)(this.displayRect.bottom + this.handlePadding - this.cornerLength - this.cornerInset), (float)(this.displayRect.right + this.handlePadding - this.cornerInset), (float)(this.displayRect.bottom + this.handlePadding - this.cornerInset), this.cornerPaint);
    }

    /**
     * Invalidates the whole host only when the mode actually changes, so repeated calls with the
     * same mode cause no redraw.
     */
    public void setDragMode(DragMode dragMode) {
        if (dragMode != this.dragMode) {
            this.dragMode = dragMode;
            this.host.invalidate();
        }
    }

    // Returns 1 for no hit, 32 for the centre, otherwise 1 combined with
    // edge flags (2 left, 4 right, 8 top, 16 bottom).
    public int hitTest(float f, float f2) {
        // Uses a fresh mapping of imageRect rather than displayRect and splits it into a 3 by 3
        // grid of cells; integer division leaves any remainder in the right column and the bottom
        // row.
        Rect rect = computeDisplayRect();
        int width = rect.width() / 3;
        int height = rect.height() / 3;
        Rect rect1 = new Rect(rect.left, rect.top, rect.left + width, rect.top + height);
        Rect rect2 = new Rect(rect.left + width, rect.top, rect.left + (width * 2), rect.top + height);
        Rect rect3 = new Rect(rect.left + (width * 2), rect.top, rect.right, rect.top + height);
        Rect rect4 = new Rect(rect.left, rect.top + height, rect.left + width, rect.top + (height * 2));
        Rect rect5 = new Rect(rect.left + width, rect.top + height, rect.left + (width * 2), rect.top + (height * 2));
        Rect rect6 = new Rect(rect.left + (width * 2), rect.top + height, rect.right, rect.top + (height * 2));
        Rect rect7 = new Rect(rect.left, rect.top + (height * 2), rect.left + width, rect.bottom);
        Rect rect8 = new Rect(rect.left + width, rect.top + (height * 2), rect.left + (width * 2), rect.bottom);
        Rect rect9 = new Rect(rect.left + (width * 2), rect.top + (height * 2), rect.right, rect.bottom);
        // Square targets of side 2*handleHalfSize are centred on the four corners and four edge
        // midpoints. They reach outside the rectangle, so a touch just past the frame still grabs
        // it. The centre cell has no such square.
        Rect rect10 = new Rect(rect.left - this.handleHalfSize, rect.top - this.handleHalfSize, rect.left + this.handleHalfSize, rect.top + this.handleHalfSize);
        Rect rect11 = new Rect((rect.left - this.handleHalfSize) + (rect.width() / 2), rect.top - this.handleHalfSize, (rect.left + this.handleHalfSize) + (rect.width() / 2), rect.top + this.handleHalfSize);
        Rect rect12 = new Rect((rect.left - this.handleHalfSize) + rect.width(), rect.top - this.handleHalfSize, (rect.left + this.handleHalfSize) + rect.width(), rect.top + this.handleHalfSize);
        Rect rect13 = new Rect(rect.left - this.handleHalfSize, (rect.top - this.handleHalfSize) + (rect.height() / 2), rect.left + this.handleHalfSize, (rect.top + this.handleHalfSize) + (rect.height() / 2));
        Rect rect14 = new Rect((rect.left - this.handleHalfSize) + rect.width(), (rect.top - this.handleHalfSize) + (rect.height() / 2), (rect.left + this.handleHalfSize) + rect.width(), (rect.top + this.handleHalfSize) + (rect.height() / 2));
        Rect rect15 = new Rect(rect.left - this.handleHalfSize, (rect.top - this.handleHalfSize) + rect.height(), rect.left + this.handleHalfSize, (rect.top + this.handleHalfSize) + rect.height());
        Rect rect16 = new Rect((rect.left - this.handleHalfSize) + (rect.width() / 2), (rect.top - this.handleHalfSize) + rect.height(), (rect.left + this.handleHalfSize) + (rect.width() / 2), (rect.top + this.handleHalfSize) + rect.height());
        Rect rect17 = new Rect((rect.left - this.handleHalfSize) + rect.width(), (rect.top - this.handleHalfSize) + rect.height(), (rect.left + this.handleHalfSize) + rect.width(), (rect.top + this.handleHalfSize) + rect.height());
        // Casting truncates toward zero, so a touch at -0.5 counts as 0.
        int x = (int) f;
        int y = (int) f2;
        // Checks run from the top-left, and the first match wins. Example with rect 0,0,300,300
        // and handleHalfSize 10: a touch at 20,20 lies in the top-left cell and returns 11
        // (1|2|8). A touch at 150,-5 misses every cell but hits the top-midpoint square spanning
        // 140..160 and -10..10, so it returns 9 (1|8).
        return (rect1.contains(x, y) || rect10.contains(x, y)) ? 11 : (rect2.contains(x, y) || rect11.contains(x, y)) ? 9 : (rect3.contains(x, y) || rect12.contains(x, y)) ? 13 : (rect4.contains(x, y) || rect13.contains(x, y)) ? 3 : rect5.contains(x, y) ? 32 : (rect6.contains(x, y) || rect14.contains(x, y)) ? 5 : (rect7.contains(x, y) || rect15.contains(x, y)) ? 19 : (rect8.contains(x, y) || rect16.contains(x, y)) ? 17 : (rect9.contains(x, y) || rect17.contains(x, y)) ? 21 : 1;
    }

    /**
     * n is a code from hitTest, and f and f2 are screen-pixel deltas since the last event. They
     * are scaled to image units by the image size over the display size.
     */
    public void applyDrag(int n, float f, float f2) {
        Rect rect = this.computeDisplayRect();
        if (n == 1) {
            return;
        }
        // The centre code moves the whole rectangle without resizing.
        if (n == 32) {
            this.translateBy(f * (this.imageRect.width() / rect.width()),
                f2 * (this.imageRect.height() / rect.height()));
        } else {
            // The vertical delta counts only when the top or bottom flag is set, and the
            // horizontal only for left or right. The left and top flags negate it, so dragging
            // outward always gives positive growth. Example: left edge (3), f = -10 and an
            // image-to-screen ratio of 2 give a growth of 20 to the left.
            float n2 = 0.0f;
            if ((n & 0x18) != 0x0) {
                n2 = f2;
            }
            this.resizeFrom(n, (((n & 0x2) != 0x0) ? -1.0f : 1.0f) * ((((n & 0x6) != 0x0) ? f : 0.0f) * (this.imageRect.width() / rect.width())), (((n & 0x8) != 0x0) ? -1.0f : 1.0f) * (n2 * (this.imageRect.height() / rect.height())));
            // Sizes are truncated to ints before the listener sees them.
            if (this.listener != null) {
                this.listener.onSizeChanged((int) this.imageRect.width(), (int) this.imageRect.height());
            }
        }
    }

    /**
     * Offsets by image-unit deltas, then pushes back inside limitRect: first so that left and top
     * are not before the limit, then so that right and bottom are not past it. If the crop is
     * larger than the limit, the second step wins.
     */
    void translateBy(float f, float f2) {
        Rect rect = new Rect(this.displayRect);
        this.imageRect.offset(f, f2);
        this.imageRect.offset(Math.max(0.0F, this.limitRect.left - this.imageRect.left), Math.max(0.0F, this.limitRect.top - this.imageRect.top));
        this.imageRect.offset(Math.min(0.0F, this.limitRect.right - this.imageRect.right), Math.min(0.0F, this.limitRect.bottom - this.imageRect.bottom));
        this.displayRect = this.computeDisplayRect();
        // Only the union of the old and new frames, widened by handleHalfSize for the handle
        // targets, is redrawn.
        rect.union(this.displayRect);
        rect.inset(-this.handleHalfSize, -this.handleHalfSize);
        this.host.invalidate(rect);
    }

    /**
     * n2 and n3 are horizontal and vertical growth in image units, with positive meaning larger; n
     * is the handle code.
     */
    void resizeFrom(int n, float n2, float n3) {
        RectF rect;
        // With keepAspect, a nonzero horizontal growth wins and sets the vertical one; for
        // example, a ratio of 1.5 and n2 of 30 give n3 of 20.
        if (this.keepAspect) {
            if (n2 != 0.0F) {
                n3 = n2 / this.aspectRatio;
            } else if (n3 != 0.0F) {
                n2 = this.aspectRatio * n3;
            }
        }

        rect = new RectF(this.imageRect);
        // Growth is capped as if it were applied to both sides. Width 900, limit 1000 and n2 80
        // give 900+160 > 1000, so n2 becomes 50.
        if (n2 > 0.0F && rect.width() + (2.0F * n2) > this.limitRect.width()) {
            n2 = (limitRect.width() - rect.width()) / 2.0F;
            if (this.keepAspect) {
                n3 = n2 / this.aspectRatio;
            }
        }

        if (n3 > 0.0F && rect.height() + (2.0F * n3) > this.limitRect.height()) {
            n3 = (limitRect.height() - rect.height()) / 2.0F;
            if (this.keepAspect) {
                n2 = this.aspectRatio * n3;
            }
        }

        // Corner codes move their two edges by the full growth. Edge codes move one edge and, with
        // singleAxisDrag, split the other axis's growth half to each side; otherwise they grow
        // evenly on all sides. Unlisted codes leave the rectangle unchanged.
        if (n == 11) {
            rect.left += -n2;
            rect.top += -n3;
        } else if (n == 9) {
            if (this.singleAxisDrag) {
                rect.top += -n3;
                rect.inset(-n2 / 2.0F, 0.0F);
            } else {
                rect.inset(-n2, -n3);
            }
        } else if (n == 13) {
            // Subtracting a negated value adds n2, which pushes the right edge outward.
            rect.right -= -n2;
            rect.top += -n3;
        } else if (n == 3) {
            if (this.singleAxisDrag) {
                rect.left += -n2;
                rect.inset(0.0F, -n3 / 2.0F);
            } else {
                rect.inset(-n2, -n3);
            }
        } else if (n == 33) {
            rect.inset(-n2, -n3);
        } else if (n == 5) {
            if (this.singleAxisDrag) {
                rect.right -= -n2;
                rect.inset(0.0F, -n3 / 2.0F);
            } else {
                rect.inset(-n2, -n3);
            }
        } else if (n == 19) {
            rect.left += -n2;
            rect.bottom -= -n3;
        } else if (n == 17) {
            if (this.singleAxisDrag) {
                rect.bottom -= -n3;
                rect.inset(-n2 / 2.0F, 0.0F);
            } else {
                rect.inset(-n2, -n3);
            }
        } else if (n == 21) {
            rect.right -= -n2;
            rect.bottom -= -n3;
        }

        // Expresses 66 dp of screen in image units by dividing by the scale MatrixUtils.getScale
        // reports for imageMatrix, then rounds down.
        final int scaledMinSize = (int) Math.floor((double) (ActivityUtils.dpToPx(this.host.getContext(), 66.0F) / MatrixUtils.getScale(this.imageMatrix)));

        // n is reused as the minimum width, the smaller of minSize and the scaled value; n3
        // becomes the minimum height, divided by aspectRatio when the ratio is kept.
        n = Math.min(this.minSize, scaledMinSize);
        if (this.keepAspect) {
            n3 = n / this.aspectRatio;
        } else {
            n3 = (float) (n);
        }
        // A rectangle that is too narrow grows evenly about its centre: a minimum of 100 and a
        // width of 80 give an inset of -10 per side. The 1-unit checks below keep width and height
        // positive even when the minimum is smaller.
        if (rect.width() < n) {
            n2 = (n - rect.width()) / 2.0F;
            rect.inset(-n2, 0.0F);
        }

        if (rect.width() < 1.0F) {
            n2 = (1.0F - rect.width()) / 2.0F;
            rect.inset(-n2, 0.0F);
        }

        if (rect.height() < n3) {
            n2 = (n3 - rect.height()) / 2.0F;
            rect.inset(0.0F, -n2);
        }

        if (rect.height() < 1.0F) {
            n2 = (1.0F - rect.height()) / 2.0F;
            rect.inset(0.0F, -n2);
        }

        // Only one side per axis is corrected, so a rectangle wider or taller than the limit ends
        // up aligned to the limit's left or top.
        if (rect.left < this.limitRect.left) {
            rect.offset(this.limitRect.left - rect.left, 0.0F);
        } else if (rect.right > this.limitRect.right) {
            rect.offset(-(rect.right - this.limitRect.right), 0.0F);
        }

        if (rect.top < this.limitRect.top) {
            rect.offset(0.0F, this.limitRect.top - rect.top);
        } else if (rect.bottom > this.limitRect.bottom) {
            rect.offset(0.0F, -(rect.bottom - this.limitRect.bottom));
        }

        // Commits into imageRect, which is the caller's RectF from setup, then refreshes the
        // screen rectangle.
        this.imageRect.set(rect);
        this.displayRect = this.computeDisplayRect();
        this.host.invalidate();
    }

    /**
     * Returns a copy, so callers cannot move the live crop through it; returns null before setup.
     */
    public RectF getImageRect() {
        if (imageRect == null) {
            return null ;
        }
        return new RectF(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);
    }

    /**
     * Maps the image-space rectangle through imageMatrix and rounds each side to the nearest
     * pixel; setup must have run first.
     */
    private Rect computeDisplayRect() {
        RectF rectF = new RectF(this.imageRect.left, this.imageRect.top, this.imageRect.right, this.imageRect.bottom);
        this.imageMatrix.mapRect(rectF);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    public void updateDisplayRect() {
        this.displayRect = computeDisplayRect();
    }

    /**
     * z asks for a circular crop and z2 for a fixed aspect ratio. The matrix and the limit are
     * copied, but rectF itself is kept. minSize is set from the first display width and kept on
     * later calls.
     */
    public void setup(Matrix matrix, Rect rect, RectF rectF, boolean z, boolean z2) {
        // A circular crop always keeps its aspect ratio.
        boolean equal = z || z2;

        this.imageMatrix = new Matrix(matrix);
        this.imageRect = rectF;
        this.limitRect = new RectF(rect);
        this.keepAspect = equal;
        this.circular = z;
        // The ratio of the starting rectangle stays fixed for later resizes.
        this.aspectRatio = this.imageRect.width() / this.imageRect.height();
        this.displayRect = this.computeDisplayRect();
        if (this.minSize <= 0) {
            this.minSize = this.displayRect.width();
        }
        // Black at alpha 153 dims the area outside the crop, while the fully transparent
        // clearPaint leaves it untouched.
        this.outsidePaint.setARGB('\u0099', '\0', '\0', '\0');

        this.clearPaint.setARGB('\0', '\0', '\0', '\0');
        this.gridPaint.setColor(this.host.getContext().getResources().getColor(R.color.transparent_56_f27128_color));
        this.gridPaint.setStrokeWidth(ActivityUtils.dpToPx(this.host.getContext(), 1.07f));
        this.gridPaint.setStyle(Paint.Style.STROKE);

        if (this.listener != null) {
            this.listener.onSizeChanged((int) this.imageRect.width(), (int) this.imageRect.height());
        }
        // Loads the frame drawable and the corner sizes that draw uses.
        this.initResources();
    }


    /**
     * Overwrites the live rectangle in place with no clamping to limitRect and no invalidate; does
     * nothing before setup or for null.
     */
    public void setImageRect(RectF rectF) {
        if (this.imageRect == null || rectF == null) {
            return;
        }
        this.imageRect.set(rectF.left, rectF.top, rectF.right, rectF.bottom);
        this.displayRect = this.computeDisplayRect();
        this.updateDisplayRect();
    }
}
