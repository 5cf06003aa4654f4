/*
 * Maps a ranking range in days to its label, builds the picker options in the order 1, 7, 30, and
 * turns a chosen range into the start time stored in LiveToolsSettings.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.content.Context;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveToolsSettings;
import com.dravelor.recorder.screen.recorder.main.settings.picker.OptionPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * The donation ranking's time range: 1 this live, 7 the last week, 30 the last month.
 */
class RankRangeUtils {

    static String getRangeText(Context context, int range) {
        // Any value other than 7 or 30, including 1, gets the single-stream label.
        switch (range) {
            case 7:
                return context.getString(R.string.durec_live_tools_rank_range_by_week);
            case 30:
                return context.getString(R.string.durec_live_tools_rank_range_by_month);
            default:
                return context.getString(R.string.durec_live_tools_rank_range_by_single_stream);
        }
    }

    static List<OptionPicker.SettingsItemData> getRangeOptions(Context context) {
        List<OptionPicker.SettingsItemData> options = new ArrayList<>();
        // Option positions follow this array, so position 0 means 1, position 1 means 7 and
        // position 2 means 30.
        for (int range : new int[]{1, 7, 30}) {
            options.add(new OptionPicker.SettingsItemData(getRangeText(context, range)));
        }
        return options;
    }

    /** Donations since the range's start count in the ranking. */
    static void applyRankRange(Context context, int range) {
        // The day length in milliseconds is a long, so range * day is computed in long arithmetic
        // and cannot overflow int.
        long day = 24L * 60 * 60 * 1000;
        // For example, range 7 stores now minus 604800000 ms; any other range stores 0, so no
        // donation is excluded by time.
        LiveToolsSettings.setRankSince(range == 7 || range == 30 ? System.currentTimeMillis() - range * day : 0);
    }
}
