package com.dravelor.recorder.audio.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Previews the brush: a dot as wide as the stroke, in the brush color. The size follows a 0-100
 * progress, from 2 dp to 30 dp.
 */
public class CircleBrushSize extends View {
    private static final float MIN_DP = 2.0F;
    private static final float MAX_DP = 30.0F;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float currentSize = MIN_DP;

    public CircleBrushSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFF44336);
    }

    public void setCurrentProgress(int progress) {
        int clamped = Math.max(0, Math.min(100, progress));
        currentSize = MIN_DP + (MAX_DP - MIN_DP) * clamped / 100F;
        invalidate();
    }

    /** The stroke width in dp. */
    public float getCurrentSize() {
        return currentSize;
    }

    public void setInternalColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = currentSize * getResources().getDisplayMetrics().density / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(radius, Math.min(getWidth(), getHeight()) / 2f), paint);
    }
}
