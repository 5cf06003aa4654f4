package com.dravelor.recorder.screen.recorder.main.live.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.dravelor.recorder.screen.recorder.main.settings.picker.OptionPicker.SettingsItemData;
import com.dravelor.recorder.screen.recorder.main.settings.picker.SettingsPicker.OnSettingSelectedListener;

/**
 * Picks the live resolution (index into RESOLUTIONS) at the live's frame rate.
 */
public class ResolutionPicker {
    public static final String[] RESOLUTIONS = {"480p", "720p", "1080p"};

    public static AlertDialog show(Context context, int selected, int frameRate,
                                   OnSettingSelectedListener<SettingsItemData> listener) {
        String[] labels = new String[RESOLUTIONS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = RESOLUTIONS[i] + " " + frameRate + "fps";
        }
        return new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, selected, (dialog, which) -> {
                    listener.onSettingSelected(null, which, new SettingsItemData(labels[which]));
                    dialog.dismiss();
                })
                .show();
    }
}
