package unnamed;

import android.view.View;

/**
 * Callbacks of a native ad: its view is ready, or it was clicked.
 */
public interface NativeAdListener {
    void onAdLoaded(View view);

    void onAdClicked();
}
