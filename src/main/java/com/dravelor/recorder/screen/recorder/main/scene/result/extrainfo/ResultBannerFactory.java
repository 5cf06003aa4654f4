package com.dravelor.recorder.screen.recorder.main.scene.result.extrainfo;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.main.scene.result.extrainfo.view.ResultBannerView;

/**
 * Makes the banner for the next recommendation. Recommendations come with the remote settings,
 * which nothing fetches here, so there is none and no banner.
 */
public class ResultBannerFactory {
    public static ResultBannerView create(Context context) {
        return null;
    }
}
