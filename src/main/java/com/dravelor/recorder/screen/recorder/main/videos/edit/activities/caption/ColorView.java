/*
 * Paints COLORS as an even horizontal gradient and maps each touch x to a colour with colorAt,
 * which blends the same colours in equal segments, so the reported colour matches what is drawn.
 * Each touch event moves the cursor line and reports onColorChanged with fromUser true. Down, move
 * and up/cancel also go to the press listener, and up or cancel ends with onColorPickEnd. setColor
 * reports with fromUser false.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.caption;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of colours (white, the hues, black) to pick a colour from by touch; the colour under the
 * finger is reported as it moves, and again when the finger lifts.
 */
public class ColorView extends View {

    public interface ColorPickListener {
        void onColorChanged(int color, boolean fromUser);

        void onColorPickEnd(int color, boolean fromUser);
    }

    public interface PressDownListener {
        void onPressDown(int relativeX, int relativeY);

        void onPressMove(int relativeX, int relativeY);

        void onPressUp(int relativeX, int relativeY);
    }

    static final int[] COLORS = {0xFFFFFFFF, 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFF000000};

    private final Paint paint = new Paint();
    private final Paint cursorPaint = new Paint();
    private ColorPickListener pickListener;
    private PressDownListener pressListener;
    private boolean showCursor;
    private int color = COLORS[0];
    /**
     * -1 means there is no cursor position; onDraw draws the line only when showCursor is set and
     * this value is not negative.
     */
    private float cursorX = -1;

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cursorPaint.setColor(0xFF9E9E9E);
        cursorPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnColorPickListener(ColorPickListener listener) {
        pickListener = listener;
    }

    public void setOnPressDownListener(PressDownListener listener) {
        pressListener = listener;
    }

    public void setShowCursor(boolean show) {
        showCursor = show;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        // A colour set from code has no position on the bar, so the cursor hides until the next
        // touch.
        cursorX = -1;
        invalidate();
        if (pickListener != null) {
            pickListener.onColorChanged(color, false);
        }
    }

    public int getColor() {
        return color;
    }

    /** The colour at x, blended between the two nearest colours of the bar. */
    int colorAt(float x) {
        // x is clamped to the bar and then scaled to a position across the seven gaps between the
        // eight colours.
        float position = Math.max(0, Math.min(1, x / getWidth())) * (COLORS.length - 1);
        // Capped at 6 so that index + 1 stays in range at the right end, where f becomes 1 and the
        // last colour is returned.
        int index = Math.min((int) position, COLORS.length - 2);
        float f = position - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        int result = 0;
        // Blends each 8-bit channel on its own. Example: width 700 and x 350 give position 3.5,
        // index 3 and f 0.5. Between 0xFF00FF00 and 0xFF00FFFF, the low channel becomes
        // round(127.5) = 128, so the result is 0xFF00FF80.
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (from >> shift) & 0xFF;
            int b = (to >> shift) & 0xFF;
            result |= Math.round(a + (b - a) * f) << shift;
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A null positions array spreads the colours evenly across the width, the same split that
        // colorAt uses.
        paint.setShader(new LinearGradient(0, 0, w, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (showCursor && cursorX >= 0) {
            canvas.drawLine(cursorX, 0, cursorX, getHeight(), cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // colorAt divides by the width, so a touch that arrives before the view has a size is
        // declined.
        if (getWidth() == 0) {
            return false;
        }
        // Clamped so a finger dragged past either edge still picks the end colour.
        int x = (int) Math.max(0, Math.min(getWidth() - 1, event.getX()));
        int y = (int) event.getY();
        cursorX = x;
        color = colorAt(x);
        invalidate();
        if (pickListener != null) {
            pickListener.onColorChanged(color, true);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (pressListener != null) {
                pressListener.onPressDown(x, y);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (pressListener != null) {
                pressListener.onPressMove(x, y);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (pressListener != null) {
                pressListener.onPressUp(x, y);
            }
            if (pickListener != null) {
                pickListener.onColorPickEnd(color, true);
            }
        }
        return true;
    }
}
