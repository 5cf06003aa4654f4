/*
 * Draws a ring filled to a value clamped to 0–100 in fixed colors and stroke, and ignores the
 * layout's attributes, which the library's view reads for its colors and range.
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the circleprogress library's CircleProgressView (not served here): an arc filled to
 * the value (0-100) with the value in its middle.
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setValue(float value) {
        this.value = Math.max(0f, Math.min(100f, value));
        invalidate();
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        RectF box = new RectF(8, 8, size - 8, size - 8);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x40FFFFFF);
        canvas.drawOval(box, paint);
        paint.setColor(0xFFF27128);
        canvas.drawArc(box, -90, value * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(Math.round(value) + "%", size / 2, size / 2 + size / 14, paint);
    }
}
