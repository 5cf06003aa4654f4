/*
 * Draws a crop-ratio icon: the view with id rect_1 gets a centred solid square, any other a dashed
 * frame filling the view.
 */
package com.dravelor.recorder.audio.videoeditor.edit.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The icon of a crop ratio: a frame of that ratio, drawn bright when the ratio is selected. A
 * view whose width and height differ shows a free frame.
 */
public class CropRectRangeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropRectRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setIsSelected(boolean selected) {
        // The invalidate makes the new colour show at once.
        setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(isSelected() ? 0xFFFBFD0A : 0xFFFFFFFF);
        // Insetting by the stroke width keeps the outline inside the view's edges.
        float inset = paint.getStrokeWidth();
        if (getId() == com.dravelor.recorder.audio.videoeditor.R.id.rect_1) {
            // Example: 100 x 60 with inset 3 gives side 54 at 23, 3.
            float side = Math.min(getWidth(), getHeight()) - 2 * inset;
            float left = (getWidth() - side) / 2f;
            float top = (getHeight() - side) / 2f;
            canvas.drawRect(left, top, left + side, top + side, paint);
        } else {
            paint.setPathEffect(new android.graphics.DashPathEffect(new float[]{inset * 2, inset * 2}, 0));
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
            // The paint is shared across draws, so the dash is cleared for the next square.
            paint.setPathEffect(null);
        }
    }
}
