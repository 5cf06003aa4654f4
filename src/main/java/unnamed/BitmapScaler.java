package unnamed;

import android.graphics.Bitmap;

/**
 * Scales a bitmap so that its shorter side has the given length, keeping its aspect.
 */
public class BitmapScaler {
    public static Bitmap scale(Bitmap bitmap, int shortSide) {
        int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (min <= 0 || shortSide <= 0 || min == shortSide) {
            return bitmap;
        }
        float ratio = (float) shortSide / min;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
