package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * Creates touch detectors based on Android version.
 * Encapsulates the logic for choosing appropriate implementation.
 */
public final class TouchDetectorFactory {

    /**
     * Creates appropriate touch detector for current Android version.
     *
     * @param context  The context
     * @param listener The gesture event listener
     * @return Properly configured TouchDetector
     */
    public static TouchDetector createDetector(Context context, GestureListener listener) {
        TouchDetector detector;

        // ECLAIR is API 5 and FROYO is API 8. Below 5 this uses the legacy detector, 5 to 7 the
        // mid one, and 8 or later the modern one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            detector = new LegacyTouchDetector(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            detector = new MidTouchDetector(context);
        } else {
            ModernTouchDetector modernDetector = new ModernTouchDetector(context);
            modernDetector.setMode(2);
            detector = modernDetector;
        }

        // Every branch gets the listener here, after construction.
        detector.setGestureListener(listener);
        return detector;
    }

    /**
     * Creates touch detector with configuration callback.
     *
     * @param context  The context
     * @param listener The gesture event listener
     * @param callback The configuration callback
     * @return Properly configured TouchDetector
     */
    public static TouchDetector createDetectorWithListener(Context context,
                                                          GestureListener listener,
                                                          GestureConfig.GestureCallback callback) {
        // The listener is already set inside createDetector before the callback is added.
        TouchDetector detector = createDetector(context, listener);
        detector.setGestureCallback(callback);
        return detector;
    }
}
