package com.google.android.gms.ads.formats;

/**
 * Stand-in for the Google Mobile Ads SDK (not served here): native ad options. No ad is loaded, so
 * the AdChoices placement is not kept.
 */
public class NativeAdOptions {
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;

    private NativeAdOptions() {
    }

    public static class Builder {
        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
