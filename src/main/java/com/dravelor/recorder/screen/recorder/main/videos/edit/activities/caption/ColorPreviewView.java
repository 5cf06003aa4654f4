/*
 * Draws a filled circle in the picked colour with an outline over it, centred and sized to the
 * view's shorter side. Each setter repaints the view.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.caption;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round swatch of the picked colour with an edge line; as a cursor it is hidden until the
 * caller shows it over the colour bar.
 */
public class ColorPreviewView extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPreviewView(Context context) {
        this(context, null);
    }

    public ColorPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(0xFFFFFFFF);
        edge.setStyle(Paint.Style.STROKE);
    }

    public void setPreviewColor(int color) {
        fill.setColor(color);
        invalidate();
    }

    public void setEdgeLineColor(int color) {
        edge.setColor(color);
        invalidate();
    }

    public void setEdgeLineWidth(int width) {
        edge.setStrokeWidth(width);
        invalidate();
    }

    public void showAsCursor() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius shrinks by the stroke width so the outline, which is drawn centred on the
        // circle, stays inside the view. Example: a 40×40 view with a stroke width of 4 gives a
        // radius of 16.
        float radius = Math.min(getWidth(), getHeight()) / 2f - edge.getStrokeWidth();
        // The fill is drawn first and the edge second, so the outline stays on top.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fill);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, edge);
    }
}
