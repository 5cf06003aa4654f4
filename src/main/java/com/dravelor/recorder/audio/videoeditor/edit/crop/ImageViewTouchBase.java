package com.dravelor.recorder.audio.videoeditor.edit.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted into the view. A bitmap it lets go of goes to the recycler.
 */
public class ImageViewTouchBase extends ImageView {
    public interface Recycler {
        void recycle(Bitmap b);
    }

    private Recycler recycler;
    protected Bitmap bitmap;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setRecycler(Recycler recycler) {
        this.recycler = recycler;
    }

    /** Shows the bitmap; the one shown before is recycled. */
    public void setImageBitmapResetBase(Bitmap newBitmap) {
        Bitmap old = bitmap;
        bitmap = newBitmap;
        setImageBitmap(newBitmap);
        if (old != null && old != newBitmap && recycler != null) {
            recycler.recycle(old);
        }
    }

    /** Where the bitmap shows in the view, in view pixels. */
    public RectF getBitmapRect() {
        RectF rect = new RectF();
        if (bitmap == null) {
            return rect;
        }
        rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }
}
