/*
 * Decodes a picture, fits it into the view, and applies finger strokes to an editable full-size
 * copy. setSrcPath builds a blocky version of the picture and then, on the UI thread, uses it as
 * the shader of the mosaic paint. It then resets the edits and the display rectangle. resetDisplay
 * works out where the picture appears on screen, and onTouchEvent uses that rectangle to turn
 * touch points into picture pixels. Each stroke is drawn there with either the mosaic paint or the
 * red brush. onDraw scales the edited copy back into the same rectangle.
 */
package com.dravelor.recorder.screen.recorder.main.picture.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view and lets the finger paint on it: in PATH mode the stroke
 * turns the picture under it into coarse blocks (mosaic), in BRUSH mode it draws a red line. The
 * strokes go into a copy of the picture at its full size, which getMosaicBitmap returns.
 */
public class MosaicView extends View {

    public enum MosaicMode {NONE, PATH, BRUSH}

    public interface OnImageDisplayRectChangedListener {
        void onImageDisplayRectChanged(Rect rect);
    }

    /**
     * Side length, in picture pixels, of one mosaic block.
     */
    private static final int BLOCK = 16;

    private Bitmap source;
    private Bitmap edited;
    private Canvas editCanvas;
    private final Paint mosaicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Where the picture sits on screen, in view coordinates; null until the view has a size and a
     * picture.
     */
    private Rect displayRect;
    private MosaicMode mode = MosaicMode.NONE;
    private boolean isEdited;
    private float lastX, lastY;
    private OnImageDisplayRectChangedListener displayRectListener;

    public MosaicView(Context context) {
        this(context, null);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (Paint paint : new Paint[]{mosaicPaint, brushPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
        brushPaint.setColor(Color.RED);
    }

    public void setOnImageDisplayRectChangedListener(OnImageDisplayRectChangedListener listener) {
        displayRectListener = listener;
    }

    /** Decodes the picture; may be called off the main thread. */
    public void setSrcPath(String path) {
        final Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        // Scaling down by BLOCK and back up without filtering makes each block a single colour;
        // for example, 1080x1920 becomes 67x120 and then 1080x1920 again.
        Bitmap blocks = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / BLOCK),
                Math.max(1, bitmap.getHeight() / BLOCK), false);
        final Bitmap mosaic = Bitmap.createScaledBitmap(blocks, bitmap.getWidth(), bitmap.getHeight(), false);
        // The fields and paints are switched on the UI thread, so a decode done on another thread
        // never touches them directly.
        post(new Runnable() {
            @Override
            public void run() {
                source = bitmap;
                // The mosaic has the picture's exact size and the strokes use picture coordinates,
                // so a stroke uncovers the blocks lying under it.
                mosaicPaint.setShader(new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                clearEdits();
                resetDisplay();
            }
        });
    }

    public void setMode(MosaicMode mode) {
        this.mode = mode;
    }

    public boolean isEdited() {
        return isEdited;
    }

    /** The picture is always shown whole, fitted into the view. */
    public boolean isTransformed() {
        return false;
    }

    public void clearEdits() {
        if (source != null) {
            // A mutable copy of the picture, so strokes never change source and clearing starts
            // again from the original.
            edited = source.copy(Bitmap.Config.ARGB_8888, true);
            editCanvas = new Canvas(edited);
        }
        isEdited = false;
        invalidate();
    }

    /** Fits the picture into the view again and tells the listener where it now is. */
    public void resetDisplay() {
        if (source == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fits the picture inside the view and centres it; for example, 1080x2340 in a 1080x1500
        // view gives scale 0.641, a 692x1500 rectangle and left offset 194.
        float scale = Math.min((float) getWidth() / source.getWidth(), (float) getHeight() / source.getHeight());
        int width = Math.round(source.getWidth() * scale);
        int height = Math.round(source.getHeight() * scale);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        Rect rect = new Rect(left, top, left + width, top + height);
        // The listener is called only when the rectangle really changes, and it gets a copy of it.
        if (!rect.equals(displayRect)) {
            displayRect = rect;
            if (displayRectListener != null) {
                displayRectListener.onImageDisplayRectChanged(new Rect(rect));
            }
        }
        invalidate();
    }

    public Rect getImageDisplayRect() {
        // Copies are returned, so callers cannot change the rectangle used for drawing and for
        // touch.
        return displayRect == null ? null : new Rect(displayRect);
    }

    public RectF getImageZoomRect() {
        return displayRect == null ? null : new RectF(displayRect);
    }

    /** A copy of the picture with the strokes, at the picture's size; null before it is loaded. */
    public Bitmap getMosaicBitmap() {
        // An immutable copy, so later strokes do not change a bitmap already handed out.
        return edited == null ? null : edited.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size is known only from this point, so the first fitting of a picture decoded earlier
        // happens here.
        resetDisplay();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (edited != null && displayRect != null) {
            canvas.drawBitmap(edited, null, displayRect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mode == MosaicMode.NONE || editCanvas == null || displayRect == null) {
            return false;
        }
        // Turns view coordinates into picture pixels; with a 692-wide display of a 1080-wide
        // picture, scale is 1.56, so a touch 346px into the rectangle lands at x 540.
        float scale = (float) source.getWidth() / displayRect.width();
        float x = (event.getX() - displayRect.left) * scale;
        float y = (event.getY() - displayRect.top) * scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                Paint paint = mode == MosaicMode.PATH ? mosaicPaint : brushPaint;
                // Multiplied by scale so the line looks 24dp wide on screen, whatever the size of
                // the picture.
                paint.setStrokeWidth(24 * getResources().getDisplayMetrics().density * scale);
                // Each move draws a segment from the previous point; points outside the picture
                // are clipped by the canvas.
                editCanvas.drawLine(lastX, lastY, x, y, paint);
                lastX = x;
                lastY = y;
                isEdited = true;
                invalidate();
                break;
        }
        // Returning true after ACTION_DOWN is what keeps the move events coming to this view.
        return true;
    }
}
