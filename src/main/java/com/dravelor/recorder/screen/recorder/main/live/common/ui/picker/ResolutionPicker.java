package com.dravelor.recorder.screen.recorder.main.live.common.ui.picker;

import android.content.Context;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.settings.picker.OptionPicker;
import com.dravelor.recorder.screen.recorder.main.settings.picker.SettingsPicker;

import java.util.List;

/**
 * Picks the live's video resolution.
 */
public class ResolutionPicker {
    public static void show(Context context, String current, List<OptionPicker.SettingsItemData> options,
                            SettingsPicker.OnSettingSelectedListener<OptionPicker.SettingsItemData> listener) {
        new OptionPicker.OptionPickerBuilder().setContext(context).setTitle(context.getString(R.string.resolution))
                .setOptions(options).setSelectedOption(current).setListener(listener).show();
    }

    public static void show(Context context, List<OptionPicker.SettingsItemData> options, int selected,
                            SettingsPicker.OnSettingSelectedListener<OptionPicker.SettingsItemData> listener) {
        show(context, options.get(selected).label, options, listener);
    }
}
