// Stand-in for the interstitial-ad SDK (com.appexecutor), which no registry serves: ads are not
// rebuilt, so load() loads no ad.
package com.appexecutor.welcome.adview;

import android.content.Context;

public final class InterstitialManager {
    private InterstitialManager() {
    }

    public static void load(Context context) {
    }
}
