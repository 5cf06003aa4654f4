package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Hands a finished screenshot to its listener on the main thread: a missing bitmap means the
 * capture or the save failed.
 */
public class ScreenshotProcessor {
    public interface ScreenshotListener {
        void onScreenshotSaved(boolean save);

        void onScreenshotFailed();
    }

    private final Handler handler;

    public ScreenshotProcessor(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * @param recycle whether the bitmap is recycled once the listener ran
     * @param save    passed on to onScreenshotSaved
     */
    public void process(final Bitmap bitmap, final ScreenshotListener listener, final boolean recycle, final boolean save) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (bitmap == null) {
                    listener.onScreenshotFailed();
                    return;
                }
                listener.onScreenshotSaved(save);
                if (recycle) {
                    bitmap.recycle();
                }
            }
        });
    }
}
