/*
 * Keeps one process-wide interstitial in a static field. load creates and requests it when the
 * device is online and config enables it. reload re-requests it only when it is neither loaded nor
 * loading. show either displays it and waits for it to close, or calls back at once. Callers need
 * load to have run first, otherwise show reports a null ad straight away.
 */
package galmenix.android.view.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rxconfig.app.RxConfigApp;
import com.rxconfig.app.RxConfigNode;

import galmenix.android.GalmenixApp;

public class InterstitialManager {
    /**
     * Shared by every static method. It is null until load succeeds its checks, and each later
     * load replaces it with a new instance.
     */
    private static InterstitialAd editInterstitial;

    public static void load(Context context) {
        if (!GalmenixApp.get().isNetworkConnected()) return;

        RxConfigNode rxConfigNode1 = RxConfigApp.get().getNode1();
        if (rxConfigNode1.getBool("gad_it_edit_video_live", true)) {
            String adUnitId = rxConfigNode1.getEString("gad_it_edit_video");
            editInterstitial = new InterstitialAd(context);
            editInterstitial.setAdUnitId(TextUtils.isEmpty(adUnitId) ? "YOUR_EDIT_INTERSTITIAL_AD_UNIT_ID" : adUnitId);
            editInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    Log.i("InterstitialManager", "onAdFailedToLoad: " + i);
                }
            });
            editInterstitial.loadAd(new AdRequest.Builder().build());
        }

    }

    public static void reload() {
        // Skipping when the ad is loaded or already loading avoids stacking duplicate requests.
        // Otherwise this only logs.
        if (editInterstitial != null && !editInterstitial.isLoaded() && !editInterstitial.isLoading()) {
            editInterstitial.loadAd(new AdRequest.Builder().build());
        } else {
            Log.i("InterstitialManager", "isLoaded: ");
        }
    }

    public static void show(final OnAdCloseListener listener) {
        // With no ad, the listener is told right away with null, so the caller can continue.
        if (editInterstitial == null) {
            listener.onAdClose(null);
            return;
        }

        if (editInterstitial.isLoaded()) {
            // This replaces the load-failure listener until the ad closes. Closing the ad is the
            // signal to continue.
            final InterstitialAd shownAd = editInterstitial;
            editInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Restores the failure-only listener, so later loads log failures and a second
                    // close does not call this listener again.
                    shownAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            Log.i("InterstitialManager", "onAdFailedToLoad: " + i);
                        }
                    });
                    listener.onAdClose(editInterstitial);
                }
            });
            editInterstitial.show();
        } else {
            listener.onAdClose(null);
        }
    }

    /**
     * Shows the ad with no close callback, and does nothing if the ad is absent or not loaded.
     */
    public static void showAdResult() {
        if (editInterstitial != null && editInterstitial.isLoaded()) {
            editInterstitial.show();
        }
    }

    public interface OnAdCloseListener {
        void onAdClose(InterstitialAd interstitialAd);
    }
}
