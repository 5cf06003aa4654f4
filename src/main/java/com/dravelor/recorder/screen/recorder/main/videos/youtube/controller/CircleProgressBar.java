/*
 * Draws a ring-shaped progress indicator made of four layers: an optional drawable stretched over
 * the view, a filled inner circle, an arc for the finished part and a second arc for the rest.
 * Settings come from styled attributes at construction and from setters. The Paint objects are
 * built from the colour and width fields by initPaints, which runs in the constructor and again on
 * every invalidate() call, so a field change reaches the paints only when invalidate next runs.
 * Without an exact size, the view measures at most 100 pixels per side.
 */
package com.dravelor.recorder.screen.recorder.main.videos.youtube.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dravelor.recorder.screen.recorder.AttrResources;

public class CircleProgressBar extends View {
    private RectF progressRect = new RectF();
    private RectF backgroundRect = new RectF();

    /**
     * Held in the same units as max; the drawn fraction is progress divided by max.
     */
    private float progress = 0;

    private int progressColor = Color.WHITE;
    /**
     * A colour of 0x00 is fully transparent, so the rest of the ring is invisible until a
     * background colour is set.
     */
    private int progressBackgroundColor = 0x00;

    private Drawable innerDrawable;
    private int innerBackgroundColor = 0x00;

    private int max;
    /**
     * Canvas arcs measure degrees clockwise from the 3 o'clock position, so 270 starts the ring at
     * 12 o'clock.
     */
    private int startingDegree = 270;
    /**
     * Serves as the stroke width of both arcs and also as the inset of their bounding rectangle.
     */
    private float progressWidth = 20;

    private Paint progressPaint;
    private Paint backgroundPaint;
    private Paint innerPaint;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The indexes below refer to positions in the styleable array from AttrResources, and each
        // one fills the field named on its line. The array must be recycled once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrResources.StyleableAttrs.CircleProgressBar);

        progressColor = a.getColor(5, Color.WHITE);
        progressBackgroundColor = a.getColor(0, 0x00);

        innerBackgroundColor = a.getColor(1, 0x00);
        innerDrawable = a.getDrawable(2);

        max = a.getInt(3, 100);
        progress = a.getInt(4, 0);
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        progressWidth = a.getDimensionPixelOffset(6, 20);

        startingDegree = a.getInt(7, 270);

        a.recycle();
    }

    protected void initPaints() {
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(progressWidth);
        // Only the progress paint gets a round cap, so the finished arc has rounded ends while the
        // background arc ends flat.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(progressBackgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(progressWidth);

        innerPaint = new Paint();
        innerPaint.setColor(innerBackgroundColor);
        innerPaint.setAntiAlias(true);

    }

    @Override
    public void invalidate() {
        initPaints();
        super.invalidate();
    }

    /**
     * Set the progress width
     *
     * @param progressWidth float
     */
    public void setProgressWidth(float progressWidth) {
        this.progressWidth = progressWidth;
        invalidate();
    }

    /**
     * Return the current progress
     *
     * @return float
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Set the progress
     *
     * @param progress float
     */
    public void setProgress(float progress) {
        // Only values strictly above max wrap: with max 100, a progress of 250 becomes 50, while
        // 100 stays 100 and draws a full ring.
        this.progress = progress;
        if (this.progress > max) {
            this.progress %= max;
        }
        invalidate();
    }

    /**
     * Return the current max value
     *
     * @return int
     */
    public int getMax() {
        return max;
    }

    /**
     * Set the max value
     *
     * @param max int
     */
    public void setMax(int max) {
        // Zero or negative values are ignored and the previous max stays, because onDraw divides
        // by max.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * Set the progress color
     *
     * @param progressColor int
     */
    public void setProgressColor(int progressColor) {
        // The colour setters use postInvalidate, so they can be called from any thread.
        this.progressColor = progressColor;
        postInvalidate();
    }

    /**
     * Set the progress background color
     *
     * @param progressBackgroundColor int
     */
    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
        postInvalidate();
    }

    /**
     * Set the inner background color
     *
     * @param innerBackgroundColor int
     */
    public void setInnerBackgroundColor(int innerBackgroundColor) {
        this.innerBackgroundColor = innerBackgroundColor;
        postInvalidate();
    }

    /**
     * Set the inner drawable
     *
     * @param drawableResId int
     */
    public void setInnerBackground(int drawableResId) {
        // Any id of 0 or less clears the drawable, so onDraw then skips it.
        if (drawableResId > 0) {
            innerDrawable = getResources().getDrawable(drawableResId);
        } else {
            innerDrawable = null;
        }
        postInvalidate();
    }

    /**
     * Set the degree at which the progress starts
     *
     * @param startingDegree int
     */
    public void setStartingDegree(int startingDegree) {
        this.startingDegree = startingDegree;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY keeps the given size. AT_MOST caps it at 100, so 60 stays 60 and 300 becomes 100.
     * UNSPECIFIED gives 100. Width and height are measured independently, so the view is not
     * forced to be square.
     */
    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            // Must be this size
        } else if (mode == MeasureSpec.AT_MOST) {
            size = Math.min(100, size);
        } else {
            // Be whatever you want
            size = 100;
        }

        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        if (innerDrawable != null) {
            // The drawable is stretched to the full bounds and drawn first, so the circle and arcs
            // paint over it.
            innerDrawable.setBounds(0, 0, width, height);
            innerDrawable.draw(canvas);
        }

        float diameter = progressWidth;


        // Each rectangle is inset by the stroke width on every side: for a 200x200 view with a
        // width of 20, it spans 20 to 180.
        progressRect.set(diameter, diameter, width - diameter, height - diameter);
        backgroundRect.set(diameter, diameter, width - diameter, height - diameter);

        // The result is a float because progress is a float: a progress of 25 with a max of 100
        // sweeps 90 degrees.
        float localProgress = progress / max * 360;

        // The radius comes from the width only: a 200-wide view with a stroke of 20 gets a circle
        // of radius 90 centred at 100.
        canvas.drawCircle(width / 2f, height / 2f, (width - diameter) / 2, innerPaint);

        canvas.drawArc(progressRect, startingDegree, localProgress, false, progressPaint);

        // The background arc starts where the progress arc ends and sweeps the remainder, so the
        // two arcs together close the circle. With 90 degrees done from 270, it runs from 360 for
        // 270 degrees.
        canvas.drawArc(backgroundRect, startingDegree + localProgress, 360 - localProgress, false, backgroundPaint);
    }

}
