/*
 * Collects Glide options, a cross-fade flag, a thumbnail and a listener for one model, then into()
 * sends the request through Glide's RequestManager as a GIF, bitmap or drawable load. The bitmap
 * and gif flags set at construction pick the path, and asBitmap returns a new builder for the
 * bitmap path. The listener is bridged to Glide's own listener; for drawables, the loaded image is
 * wrapped in an ImageDrawable before it is reported.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * One image request (model M, delivered as R) built up with options, then sent into a view through
 * Glide.
 */
public class RequestBuilder<M, R> {
    private final RequestManager manager;
    private final M model;
    /**
     * Together with gif, chooses which of the three load paths into() takes; gif is checked first.
     */
    private final boolean bitmap;
    private final boolean gif;
    /**
     * Each option call stores the RequestOptions Glide returns, so the builder works whether Glide
     * edits the object in place or hands back a copy.
     */
    private RequestOptions options = new RequestOptions();
    private boolean crossFade;
    private VideoThumbnail thumbnail;
    private RequestListener<M, R> listener;

    RequestBuilder(RequestManager manager, M model, boolean bitmap, boolean gif) {
        this.manager = manager;
        this.model = model;
        this.bitmap = bitmap;
        this.gif = gif;
    }

    public RequestBuilder<M, Bitmap> asBitmap() {
        RequestBuilder<M, Bitmap> builder = new RequestBuilder<>(manager, model, true, false);
        // Only the options carry over; a cross-fade, thumbnail or listener set before this call is
        // not kept on the new builder.
        builder.options = options;
        return builder;
    }

    public RequestBuilder<M, R> crossFade() {
        crossFade = true;
        return this;
    }

    public RequestBuilder<M, R> skipMemoryCache(boolean skip) {
        options = options.skipMemoryCache(skip);
        return this;
    }

    public RequestBuilder<M, R> override(int width, int height) {
        options = options.override(width, height);
        return this;
    }

    public RequestBuilder<M, R> placeholder(int resId) {
        options = options.placeholder(resId);
        return this;
    }

    public RequestBuilder<M, R> error(int resId) {
        options = options.error(resId);
        return this;
    }

    public RequestBuilder<M, R> dontTransform() {
        options = options.dontTransform();
        return this;
    }

    public RequestBuilder<M, R> centerCrop() {
        options = options.centerCrop();
        return this;
    }

    public RequestBuilder<M, R> circleCrop() {
        options = options.circleCrop();
        return this;
    }

    public RequestBuilder<M, R> transform(Transformation<Bitmap> transformation) {
        options = options.transform(transformation);
        return this;
    }

    public RequestBuilder<M, R> diskCacheStrategy(DiskCacheStrategy strategy) {
        options = options.diskCacheStrategy(strategy);
        return this;
    }

    /** A smaller image shown until the full one is there (null: none). */
    public RequestBuilder<M, R> thumbnail(VideoThumbnail thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public RequestBuilder<M, R> listener(RequestListener<M, R> listener) {
        this.listener = listener;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void into(final ImageView view) {
        // Stands in for the view when the listener is told which target the load was for.
        final Target<R> target = () -> view;
        if (gif) {
            // The GIF path uses only the model and the options.
            manager.asGif().load(model).apply(options).into(view);
            return;
        }
        if (bitmap) {
            com.bumptech.glide.RequestBuilder<Bitmap> request = manager.asBitmap().load(model).apply(options);
            Object thumb = thumbnail == null ? null : thumbnail.model();
            // A thumbnail whose model is null is skipped; otherwise the thumbnail loads with the
            // same options as the main image.
            if (thumb != null) {
                request = request.thumbnail(manager.asBitmap().load(thumb).apply(options));
            }
            if (crossFade) {
                request = request.transition(BitmapTransitionOptions.withCrossFade());
            }
            if (listener != null) {
                request = request.listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object m, com.bumptech.glide.request.target.Target<Bitmap> t, boolean isFirstResource) {
                        // A true return tells Glide the listener handled the failure, so Glide
                        // does not report it to the target itself.
                        return listener.onLoadFailed(e, model, target, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object m, com.bumptech.glide.request.target.Target<Bitmap> t, DataSource dataSource, boolean isFirstResource) {
                        // An unchecked cast, since on this path R is Bitmap. The fourth argument
                        // is true when the image came from the memory cache.
                        return listener.onResourceReady((R) resource, model, target,
                                dataSource == DataSource.MEMORY_CACHE, isFirstResource);
                    }
                });
            }
            request.into(view);
            return;
        }
        // With neither flag set, this is a plain load of whatever Drawable Glide decodes; the
        // thumbnail is not used on this path.
        com.bumptech.glide.RequestBuilder<Drawable> request = manager.load(model).apply(options);
        if (crossFade) {
            request = request.transition(DrawableTransitionOptions.withCrossFade());
        }
        if (listener != null) {
            request = request.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object m, com.bumptech.glide.request.target.Target<Drawable> t, boolean isFirstResource) {
                    return listener.onLoadFailed(e, model, target, isFirstResource);
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object m, com.bumptech.glide.request.target.Target<Drawable> t, DataSource dataSource, boolean isFirstResource) {
                    // The Drawable is wrapped in an ImageDrawable before it is reported, so on
                    // this path R must accept an ImageDrawable.
                    return listener.onResourceReady((R) new ImageDrawable(resource), model, target,
                            dataSource == DataSource.MEMORY_CACHE, isFirstResource);
                }
            });
        }
        request.into(view);
    }
}
