package com.dravelor.recorder.screen.recorder.utils;

import android.content.Context;

/**
 * STAND-IN: the advertising id comes from Google Play services' ad service, which is not served
 * here; this reports none, which callers store as "".
 */
public class AdIdUtils {

    public static String getAdvertisingId(Context context) {
        return null;
    }
}
