package com.dravelor.recorder.audio.videoeditor.iab;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. It always answers
 * unpaid: nothing is purchased, a purchase flow completes nothing, and ads stay on.
 */
public class BillingManager {
    private static final String TAG = "BillingManager";
    private static final BillingManager INSTANCE = new BillingManager();

    /** What the user owns. */
    public static class PurchaseInfo {
        private final boolean purchased;

        PurchaseInfo(boolean purchased) {
            this.purchased = purchased;
        }

        public boolean isPurchased() {
            return purchased;
        }

        public boolean isAdFree() {
            return purchased;
        }

        public boolean isPro() {
            return purchased;
        }
    }

    private final List<AdPlacement> placements = new ArrayList<>();
    private final PurchaseInfo purchaseInfo = new PurchaseInfo(false);

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseInfo getPurchaseState() {
        return purchaseInfo;
    }

    /** Keeps the placement for purchase news and returns the current state. */
    public PurchaseInfo register(AdPlacement placement) {
        if (placement != null && !placements.contains(placement)) {
            placements.add(placement);
        }
        return purchaseInfo;
    }

    public void unregister(AdPlacement placement) {
        placements.remove(placement);
    }

    /** No store here: the purchase is refused, the state stays unpaid. */
    public void purchase(Activity activity, int requestId, String productId) {
        Log.i(TAG, "purchase of " + productId + " refused: no billing service");
    }

    public void consumePurchase(int requestId, String productId) {
        Log.i(TAG, "nothing to consume for " + productId);
    }

    /** No store here, so no purchase result comes back to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        return false;
    }
}
