/*
 * Three ways to show a resolution chooser. The first two hand the options to the shared settings
 * option picker, which marks the current option by its label. The third builds its own
 * single-choice dialog from the fixed RESOLUTIONS list plus a frame rate.
 */
package com.dravelor.recorder.screen.recorder.main.live.common.ui.picker;

import android.app.AlertDialog;
import android.content.Context;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.settings.picker.OptionPicker;
import com.dravelor.recorder.screen.recorder.main.settings.picker.SettingsPicker;

import java.util.List;

/**
 * Picks the live's video resolution: one of the given options, or an index into RESOLUTIONS at the
 * live's frame rate.
 */
public class ResolutionPicker {
    /**
     * Order matters: the third show() uses the index into this array both as the checked row and
     * as the position it reports.
     */
    public static final String[] RESOLUTIONS = {"480p", "720p", "1080p"};

    public static void show(Context context, String current, List<OptionPicker.SettingsItemData> options,
                            SettingsPicker.OnSettingSelectedListener<OptionPicker.SettingsItemData> listener) {
        new OptionPicker.OptionPickerBuilder().setContext(context).setTitle(context.getString(R.string.resolution))
                .setOptions(options).setSelectedOption(current).setListener(listener).show();
    }

    public static void show(Context context, List<OptionPicker.SettingsItemData> options, int selected,
                            SettingsPicker.OnSettingSelectedListener<OptionPicker.SettingsItemData> listener) {
        // Turns the index into that option's label, since the option picker matches the current
        // option by label; selected must be a valid index into options.
        show(context, options.get(selected).label, options, listener);
    }

    public static AlertDialog show(Context context, int selected, int frameRate,
                                   SettingsPicker.OnSettingSelectedListener<OptionPicker.SettingsItemData> listener) {
        String[] labels = new String[RESOLUTIONS.length];
        for (int i = 0; i < labels.length; i++) {
            // With frameRate 30 the rows read "480p 30fps", "720p 30fps" and "1080p 30fps".
            labels[i] = RESOLUTIONS[i] + " " + frameRate + "fps";
        }
        return new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, selected, (dialog, which) -> {
                    listener.onSettingSelected(null, which, new OptionPicker.SettingsItemData(labels[which]));
                    dialog.dismiss();
                })
                .show();
    }
}
