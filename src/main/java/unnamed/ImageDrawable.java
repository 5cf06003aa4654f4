package unnamed;

import android.graphics.drawable.Drawable;

/**
 * An image the loader delivered, as a drawable.
 */
public class ImageDrawable {
    private final Drawable drawable;

    public ImageDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getCurrent() {
        return drawable.getCurrent();
    }
}
