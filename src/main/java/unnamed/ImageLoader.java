package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The image loader is Glide; this gives the screens its requests in the form they build them
 * (load, then options, then into).
 */
public class ImageLoader {
    private final RequestManager manager;
    private boolean gif;

    private ImageLoader(RequestManager manager) {
        this.manager = manager;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    public RequestBuilder<String, ImageDrawable> load(String path) {
        boolean asGif = gif;
        gif = false;
        return new RequestBuilder<>(manager, path, false, asGif);
    }

    public RequestBuilder<Integer, ImageDrawable> load(int resId) {
        boolean asGif = gif;
        gif = false;
        return new RequestBuilder<>(manager, resId, false, asGif);
    }

    /** The next load plays the image as an animated GIF. */
    public ImageLoader asGif() {
        gif = true;
        return this;
    }

    public void pauseRequests() {
        manager.pauseRequests();
    }
}
