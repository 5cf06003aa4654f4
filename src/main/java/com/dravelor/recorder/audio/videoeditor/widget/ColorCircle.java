package com.dravelor.recorder.audio.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One color of the brush palette, drawn as a filled circle; the selected one has a ring (white
 * unless set otherwise).
 * Its color is the palette entry at its place in its row.
 */
public class ColorCircle extends View {
    private static final int[] PALETTE = {Color.WHITE, Color.BLACK, 0xFFF44336, 0xFFFF9800,
            0xFFFBFD0A, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean selected;
    private int outsideColor = Color.WHITE;

    public ColorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        int index = getParent() instanceof ViewGroup ? ((ViewGroup) getParent()).indexOfChild(this) : 0;
        return PALETTE[Math.max(0, index) % PALETTE.length];
    }

    /** The color of the ring around the selected circle. */
    public void setOutSideColor(int color) {
        outsideColor = color;
        invalidate();
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.7f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getColor());
        canvas.drawCircle(cx, cy, radius, paint);
        if (selected) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 0.2f);
            paint.setColor(outsideColor);
            canvas.drawCircle(cx, cy, radius * 1.25f, paint);
        }
    }
}
