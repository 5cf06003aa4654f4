package com.dravelor.recorder.audio.videoeditor.edit.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.edit.crop.FragmentCallback;

import unnamed.BrushManager;

/**
 * The surface the user doodles on: touches draw strokes with the current brush
 * (BrushManager), and the brush's strokes are drawn here. While drawing is off, touches pass
 * through.
 */
public class DoodleView extends View {
    private boolean canDraw;
    private FragmentCallback listener;

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The eraser's clear mode needs a layer of its own.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    /** Told each time a stroke ends. */
    public void setOnHandleBrushListener(FragmentCallback listener) {
        this.listener = listener;
    }

    /** Whether the current brush has drawn anything. */
    public boolean hasDrawing() {
        BrushTool brush = BrushManager.getCurrentBrush();
        return brush != null && brush.hasStrokes();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BrushTool brush = BrushManager.getCurrentBrush();
        if (!canDraw || brush == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                brush.startStroke(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                brush.moveStroke(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                brush.moveStroke(event.getX(), event.getY());
                brush.endStroke();
                if (listener != null) {
                    listener.onBrushFinished();
                }
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BrushTool brush = BrushManager.getCurrentBrush();
        if (brush != null && brush.isVisible()) {
            brush.draw(canvas);
        }
    }
}
