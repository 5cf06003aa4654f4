/*
 * Builds one full-size ImageView per path for the gallery pager, loads the file into it with Glide
 * and keeps the view's path in a weak map, since the view's tag belongs to Glide. That map is what
 * getItemPosition reads when the pager rechecks its pages, so a path dropped with removePath makes
 * its page go. Each page converts a lifted finger into a position relative to the drawn picture
 * and passes it to the listener.
 */
package com.dravelor.recorder.audio.videoeditor.gallery;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnPhotoTapListener;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The gallery's pages: one picture per path, fitted to the screen. A tap on a picture tells the
 * listener where, as fractions of the picture's width and height.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final List<String> paths;
    private final OnPhotoTapListener listener;
    /** The path each page shows (Glide owns the views' tags). */
    private final Map<View, String> pagePaths = new WeakHashMap<>();

    /**
     * The list is kept as given, not copied, so removePath changes the caller's list too.
     */
    public ImagePagerAdapter(List<String> paths, OnPhotoTapListener listener) {
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    /**
     * Out-of-range positions, including -1, give null instead of throwing.
     */
    public String getPath(int position) {
        return position >= 0 && position < paths.size() ? paths.get(position) : null;
    }

    public void removePath(String path) {
        paths.remove(path);
    }

    /** Lets the pager drop pages whose path was removed. */
    @Override
    public int getItemPosition(Object object) {
        // A page whose path is gone gives indexOf -1 and so POSITION_NONE, and the pager destroys
        // it. The pager only asks this when notifyDataSetChanged is called.
        int index = paths.indexOf(pagePaths.get(object));
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Weak keys let a destroyed page's view be collected without an explicit remove here.
        pagePaths.put(image, paths.get(position));
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lifted finger counts, and a view not yet laid out is skipped to avoid
                // dividing by zero.
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null && v.getWidth() > 0 && v.getHeight() > 0) {
                    RectF rect = new RectF(0, 0, v.getWidth(), v.getHeight());
                    Drawable drawable = image.getDrawable();
                    if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                        // This maps the picture's own size through the FIT_CENTER matrix. With a
                        // 1000x1000 view and a 2000x1000 picture, the picture fills (0,250) to
                        // (1000,750), so a tap at (500,500) gives 0.5, 0.5. A tap at y=100 gives
                        // -0.3, which is outside the picture.
                        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        image.getImageMatrix().mapRect(rect);
                        rect.offset(image.getPaddingLeft(), image.getPaddingTop());
                    }
                    listener.onPhotoTap(image, (event.getX() - rect.left) / rect.width(), (event.getY() - rect.top) / rect.height());
                }
                // Consuming every event, including ACTION_DOWN, is what makes the later ACTION_UP
                // reach this listener.
                return true;
            }
        });
        Glide.with(container.getContext()).load(paths.get(position)).into(image);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its ImageView itself.
        return view == object;
    }
}
