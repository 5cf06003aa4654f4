package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.category;

import android.text.TextUtils;

/**
 * YouTube's categories: "20" (Gaming) is the one a game live gets when no game is named.
 */
public class YoutubeCategoryUtils {
    public static final String DEFAULT_CODE = "20";

    public static boolean isDefaultCategory(String code) {
        return TextUtils.isEmpty(code) || DEFAULT_CODE.equals(code);
    }
}
