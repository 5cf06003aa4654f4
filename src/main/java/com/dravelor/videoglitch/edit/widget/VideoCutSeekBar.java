/*
 * Draws a trim strip: setup samples eight frames across the joined clips on a worker thread and
 * posts them back, and onDraw lays them in equal cells, dims the parts outside the left and right
 * handles and marks the play position. A touch picks the nearer handle on down, moves it on each
 * move and ends the drag on up or cancel, reporting start, change and stop to the listener with
 * LEFT or RIGHT. The setters clamp the handles so left never passes right.
 */
package com.dravelor.videoglitch.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.RangeSlider;

/**
 * The trim bar: a strip of frames from the clips with a left and a right handle (fractions 0..1
 * of the whole length) and the play position. Dragging a handle reports its new place.
 */
public class VideoCutSeekBar extends View implements RangeSlider {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    /**
     * Frames sampled along the whole length; fewer show if some can't be read.
     */
    private static final int FRAMES = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Bitmap> frames = new ArrayList<>();
    private Listener listener;
    private float left = 0f;
    private float right = 1f;
    /**
     * Negative keeps the play line hidden until setPlayProgress gives a fraction.
     */
    private float position = -1f;
    private long totalMs;
    private int dragging = -1;

    public VideoCutSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes frames along the joined clips (each clip's share of the strip by its length) off the main thread. */
    public void setup(final List<String> paths, final long totalDurationMs, final List<Integer> durations) {
        totalMs = totalDurationMs;
        // totalMs is kept even on this early return, so toProgress still works without frames.
        if (paths == null || totalDurationMs <= 0) {
            return;
        }
        new Thread(() -> {
            final List<Bitmap> taken = new ArrayList<>();
            for (int i = 0; i < FRAMES; i++) {
                // Sample i sits at i/8 of the whole; with 16000 ms, i = 3 gives 6000 ms.
                long at = totalDurationMs * i / FRAMES;
                int clip = 0;
                // Walks into the clip holding that time: with durations 4000, 5000 and 3000 and a
                // time of 6000 ms, it skips the first clip and lands 2000 ms into the second; the
                // last clip is never skipped, so any overflow stays in it.
                while (durations != null && clip < durations.size() - 1 && at >= durations.get(clip)) {
                    at -= durations.get(clip++);
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(paths.get(Math.min(clip, paths.size() - 1)));
                    // getFrameAtTime takes microseconds, hence the milliseconds times 1000.
                    Bitmap frame = retriever.getFrameAtTime(at * 1000);
                    if (frame != null) {
                        taken.add(frame);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignore) {
                    }
                }
            }
            // The frames list is only changed on the main thread, where onDraw reads it.
            post(() -> {
                frames.clear();
                frames.addAll(taken);
                invalidate();
            });
        }).start();
    }

    @Override
    public void setOnSeekBarChangeListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int toProgress(long timeUs) {
        // Microseconds to milliseconds, then a whole percent of totalMs: 3,000,000 us over 12000
        // ms gives 25; integer division truncates.
        return totalMs <= 0 ? 0 : (int) (timeUs / 1000 * 100 / totalMs);
    }

    @Override
    public void setLeftProgress(float progress) {
        left = Math.max(0f, Math.min(progress, right));
        invalidate();
    }

    @Override
    public void setRightProgress(float progress) {
        right = Math.min(1f, Math.max(progress, left));
        invalidate();
    }

    public float getLeftProgress() {
        return left;
    }

    public float getRightProgress() {
        return right;
    }

    /** The play position as a fraction of the whole length; negative hides it. */
    public void setPlayProgress(float progress) {
        position = progress;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth();
        if (width <= 0) {
            return false;
        }
        float at = Math.max(0f, Math.min(1f, event.getX() / width));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to LEFT; with left 0.2 and right 0.8, a touch at 0.3 takes the left
                // handle.
                dragging = Math.abs(at - left) <= Math.abs(at - right) ? LEFT : RIGHT;
                if (listener != null) {
                    listener.onStartTracking(this, dragging);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == LEFT) {
                    setLeftProgress(at);
                } else if (dragging == RIGHT) {
                    setRightProgress(at);
                }
                if (listener != null && dragging >= 0) {
                    listener.onProgressChanged(this, dragging, dragging == LEFT ? left : right);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null && dragging >= 0) {
                    listener.onStopTracking(this, dragging);
                }
                dragging = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (!frames.isEmpty()) {
            // Cells share the width by how many frames were taken, not by FRAMES.
            float cell = (float) width / frames.size();
            Rect dst = new Rect();
            for (int i = 0; i < frames.size(); i++) {
                dst.set(Math.round(i * cell), 0, Math.round((i + 1) * cell), height);
                canvas.drawBitmap(frames.get(i), null, dst, null);
            }
        }
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, left * width, height, paint);
        canvas.drawRect(right * width, 0, width, height, paint);
        paint.setColor(0xFFF27128);
        // Handles are 6 px bars just inside the kept range; the play line is 4 px wide, centred on
        // its place.
        canvas.drawRect(left * width, 0, left * width + 6, height, paint);
        canvas.drawRect(right * width - 6, 0, right * width, height, paint);
        if (position >= 0) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(position * width - 2, 0, position * width + 2, height, paint);
        }
    }
}
