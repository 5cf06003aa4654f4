/*
 * Turns the first two pointers of a MotionEvent into pinch gesture measures: getSpacing gives the
 * distance between them, and getRotation gives the direction from the second pointer to the first
 * in degrees. Both read coordinates through MotionEventCompat and truncate them to whole pixels
 * first. One lazily created instance is shared through getInstance.
 */
package com.dravelor.recorder.audio.videoeditor.edit.addtext.pg;

import android.annotation.TargetApi;
import android.graphics.PointF;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

@TargetApi(5)
public class MultiTouchHelper {
    private static MultiTouchHelper instance;

    private MultiTouchHelper() {
    }

    public static MultiTouchHelper getInstance() {
        if (instance == null) {
            instance = new MultiTouchHelper();
        }
        return instance;
    }

    public float getX(MotionEvent event, int pointerIndex) {
        return MotionEventCompat.getX(event, pointerIndex);
    }

    public float getY(MotionEvent event, int pointerIndex) {
        return MotionEventCompat.getY(event, pointerIndex);
    }

    /**
     * Needs at least two pointers down, since it reads pointer index 1. Coordinates are cast to
     * int before the distance is taken, so (10.9, 0) and (0, 0) give 10.
     */
    public float getSpacing(MotionEvent event) {
        int x = (int) getX(event, 0);
        int y = (int) getY(event, 0);
        int nextX = (int) getX(event, 1);
        int nextY = (int) getY(event, 1);
        return distance(x, y, nextX, nextY);
    }

    /**
     * Passes pointer 0 as the first point, so the angle points from pointer 1 towards pointer 0.
     */
    public float getRotation(MotionEvent event) {
        return angle(new PointF((int) getX(event, 0), (int) getY(event, 0)), new PointF((int) getX(event, 1), (int) getY(event, 1)));
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt((double) ((x * x) + (y * y)));
    }

    // Angle in degrees of the vector from the second point to the first
    private float angle(PointF center, PointF touchResult) {
        float dx = center.x - touchResult.x;
        float dy = center.y - touchResult.y;
        // dx divided by the vector length is the sine of the angle from the vertical; clamping
        // keeps rounding from pushing it outside asin's domain. Coincident points give 0/0, so the
        // result is NaN.
        double ratio = ((double) dx) / Math.sqrt((double) ((dx * dx) + (dy * dy)));
        if (ratio > 1.0d) {
            ratio = 1.0d;
        } else if (ratio < -1.0d) {
            ratio = -1.0d;
        }
        float rotate = (float) ((180.0d * Math.asin(ratio)) / 3.141592653589793d);
        // asin only covers -90..90, so the signs of dx and dy pick the quadrant. For example dx=1,
        // dy=-1 gives 45 and then 315; dx=-1, dy=1 gives -45 and then 135; dx=1, dy=1 gives 225.
        if (dx >= 0.0f && dy <= 0.0f) {
            rotate = 360.0f - rotate;
        } else if (dx <= 0.0f && dy <= 0.0f) {
            rotate = -rotate;
        } else if (dx <= 0.0f && dy >= 0.0f) {
            rotate = 180.0f + rotate;
        } else if (dx >= 0.0f && dy >= 0.0f) {
            rotate = 180.0f + rotate;
        }
        return rotate;
    }
}
