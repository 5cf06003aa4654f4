/*
 * Draws a horizontal bar filled from the left edge to the stored fraction of the view's width.
 * setProgress clamps the value and asks for a redraw, and onDraw paints one rectangle.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar filled to the progress (0..1).
 */
public class ProgressView extends View {
    private final Paint paint = new Paint();
    private float progress;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Opaque orange, as an ARGB value.
        paint.setColor(0xFFF27128);
    }

    public void setProgress(float progress) {
        // The value is clamped to 0..1. For example, 1.4 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a width of 300 px and progress 0.25, the rectangle spans 75 px at full height.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}
