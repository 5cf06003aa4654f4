package com.dravelor.recorder.audio.videoeditor.edit.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;
import java.util.List;

/**
 * A doodle brush over an area of the given size: the strokes drawn so far, each with the color
 * and width it was drawn in; in eraser mode a stroke wipes out what is under it.
 */
public class BrushTool {
    private static final class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private int width;
    private int height;
    private int color = Color.RED;
    private float size = 8.0F;
    private boolean eraser;
    private boolean visible = true;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Starts with a clean drawing area. */
    public void init() {
        clear();
    }

    public void initialize() {
        init();
    }

    /** Makes this the brush that draws, and shows its strokes. */
    public void activate() {
        unnamed.BrushManager.setCurrentBrush(this);
        visible = true;
    }

    public void show() {
        visible = true;
    }

    /** Keeps the strokes but stops showing them. */
    public void hide() {
        visible = false;
    }

    boolean isVisible() {
        return visible;
    }

    public boolean hasStrokes() {
        return !strokes.isEmpty();
    }

    /** The index of the last stroke, -1 with none. */
    public int getStrokeIndex() {
        return strokes.size() - 1;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The stroke width in pixels. */
    public void setSize(float size) {
        this.size = size;
    }

    public void setStrokeWidth(float width) {
        setSize(width);
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public void clear() {
        strokes.clear();
        current = null;
    }

    void startStroke(float x, float y) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(size);
        paint.setColor(color);
        if (eraser) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        current = new Stroke(paint);
        current.path.moveTo(clampX(x), clampY(y));
        strokes.add(current);
    }

    void moveStroke(float x, float y) {
        if (current != null) {
            current.path.lineTo(clampX(x), clampY(y));
        }
    }

    void endStroke() {
        current = null;
    }

    private float clampX(float x) {
        return width > 0 ? Math.max(0, Math.min(width, x)) : x;
    }

    private float clampY(float y) {
        return height > 0 ? Math.max(0, Math.min(height, y)) : y;
    }

    public void draw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }
}
