package com.dravelor.recorder.audio.videoeditor.edit.addtext.pg;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Something placed over the video: its box (points, the four corners and the centre, in its own
 * coordinates) mapped by matrix onto a layer of width x height; x, y is where the box's corner is.
 */
public abstract class OverlayItem {
    public int width;
    public int height;
    public float x;
    public float y;
    public final Matrix matrix = new Matrix();
    public float[] points = new float[10];
    private Object tag;

    public abstract void draw(Canvas canvas);

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
        matrix.postTranslate(dx, dy);
    }

    /** Scales and turns the item about its centre. */
    public void scaleAndRotate(float scale, float degrees) {
        float[] c = center();
        matrix.postScale(scale, scale, c[0], c[1]);
        matrix.postRotate(degrees, c[0], c[1]);
    }

    public float[] center() {
        float[] c = new float[2];
        matrix.mapPoints(c, new float[]{points[8], points[9]});
        return c;
    }

    /** True when the mapped centre (in p) lies off the layer. */
    public boolean isOutside(float[] p) {
        return p[8] < 0 || p[9] < 0 || p[8] > width || p[9] > height;
    }

    public boolean contains(float px, float py) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] local = {px, py};
        inverse.mapPoints(local);
        return new RectF(points[0], points[1], points[4], points[5]).contains(local[0], local[1]);
    }
}
