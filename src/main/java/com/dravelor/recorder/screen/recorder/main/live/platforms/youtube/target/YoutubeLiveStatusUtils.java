/*
 * Turns a target value into its localized name by using the value as an index into a fixed table
 * of string resources.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.target;

import android.content.Context;

import com.dravelor.recorder.audio.videoeditor.R;

/**
 * Names of the live's targets (TargetSelector's values).
 */
public class YoutubeLiveStatusUtils {
    /**
     * The order matters: index 0 is public, 1 unlisted and 2 private, the values that
     * LiveStatusDialog passes in and reports.
     */
    private static final int[] NAMES = {R.string.durec_ytb_live_target_public,
            R.string.durec_ytb_live_target_unlisted, R.string.durec_ytb_live_target_private};

    /**
     * target must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static String formatTargetName(Context context, int target) {
        return context.getString(NAMES[target]);
    }
}
