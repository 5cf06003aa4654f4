package unnamed;

import android.app.Activity;

import com.dravelor.recorder.audio.videoeditor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Removes the watermark for a watched video ad: loads and shows the ad, and runs onUnlocked when
 * it is closed after showing; without an ad to show it says so.
 */
public class WatermarkAdHelper {
    private final Activity activity;
    private final Runnable onUnlocked;
    private final int sessionId;
    private String source;

    public WatermarkAdHelper(Activity activity, Runnable onUnlocked, int sessionId) {
        this.activity = activity;
        this.onUnlocked = onUnlocked;
        this.sessionId = sessionId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void show(boolean fromWatermarkDialog) {
        Analytics.logEvent("WatermarkAd", source + "_" + sessionId);
        final InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!activity.isFinishing()) {
                    ad.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                ToastHelper.show(R.string.no_ad_available);
            }

            @Override
            public void onAdClosed() {
                onUnlocked.run();
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }
}
