/*
 * Draws one text string under the inherited matrix, with its size and box set up by initialize and
 * updateLayout, and decides from the TextItemData tag whether it shows at a given time. The colour
 * lives only in the paint.
 */
package com.dravelor.recorder.audio.videoeditor.edit.addtext.pg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dravelor.recorder.audio.videoeditor.edit.addtext.TextItemData;

/**
 * A text over the video: drawn in its colour with a frame while selected; shows during its
 * TextItemData's time range (always, before it has one).
 */
public class TextOverlay extends OverlayItem {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private boolean selected;
    private float textSize;

    public TextOverlay(Context context, String text, boolean selected) {
        this.text = text;
        this.selected = selected;
        // 24 sp in pixels; it reaches the paint only in initialize, so measuring before that uses
        // the paint's default size.
        textSize = 24 * context.getResources().getDisplayMetrics().scaledDensity;
        paint.setColor(Color.WHITE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
    }

    /** Sets the text size and places the item at the layer's corner. */
    public void initialize() {
        paint.setTextSize(textSize);
        matrix.reset();
        x = 0;
        y = 0;
    }

    /** Measures the text and sets the box's corners and centre. */
    public void updateLayout() {
        float w = getTextWidth();
        float h = getTextHeight();
        // The four corners clockwise from the top left, then the centre: a 100 x 30 text gives a
        // centre of 50, 15.
        points = new float[]{0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
    }

    public float getTextWidth() {
        return paint.measureText(text == null ? "" : text);
    }

    public float getTextHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so ascent -22 and descent 6 give a height of 28.
        return metrics.descent - metrics.ascent;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        updateLayout();
    }

    public Object getData() {
        return getTag();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVisibleAt(long timeMs) {
        if (!(getTag() instanceof TextItemData)) {
            return true;
        }
        TextItemData data = (TextItemData) getTag();
        // Both ends count: with 1000 to 3000 ms it shows at 3000 and not at 3001.
        return timeMs >= data.startMs && timeMs <= data.endMs;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        // The baseline sits at -ascent so the glyphs' top is at 0, lining up with the box and the
        // selection frame.
        canvas.drawText(text == null ? "" : text, 0, -paint.getFontMetrics().ascent, paint);
        if (selected) {
            canvas.drawRect(new Rect(0, 0, Math.round(getTextWidth()), Math.round(getTextHeight())), framePaint);
        }
        canvas.restore();
    }
}
