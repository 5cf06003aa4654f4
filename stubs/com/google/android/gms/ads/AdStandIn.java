package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK (not served here): the answer of the missing ad server.
 * A load reports "no fill" to its listener on the main thread, as the SDK reports a failed load.
 */
final class AdStandIn {
    private AdStandIn() {
    }

    static void noFill(final AdListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
