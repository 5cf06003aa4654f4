/*
 * Draws four bars that animate while running: each running draw advances the pattern and schedules
 * the next redraw 150 ms later, so calling setRunning(false) ends the loop.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Little level bars on a playing audio row: they move while running and stand still otherwise.
 */
public class BarView extends View {
    private static final int BARS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private int step;

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFF27128);
    }

    public void setRunning(boolean running) {
        this.running = running;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Seven equal slots hold the bars in slots 0, 2, 4 and 6 with gaps between. A 70 px width
        // gives 10 px bars.
        float width = (float) getWidth() / (BARS * 2 - 1);
        for (int i = 0; i < BARS; i++) {
            // Heights cycle through seven steps from 0.3 to 1.0, each bar three steps ahead. At
            // step 0, bar 1 is 0.65.
            float level = running ? 0.3f + 0.7f * (((step + i * 3) % 7) / 6f) : 0.3f;
            canvas.drawRect(i * 2 * width, getHeight() * (1 - level), (i * 2 + 1) * width, getHeight(), paint);
        }
        if (running) {
            step++;
            postInvalidateDelayed(150);
        }
    }
}
