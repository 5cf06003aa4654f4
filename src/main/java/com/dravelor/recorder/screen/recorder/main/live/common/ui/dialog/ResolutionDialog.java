/*
 * Shows the given resolution options as a single-choice dialog with the entry at index selected
 * checked, and hands the tapped option to the listener before closing the dialog.
 */
package com.dravelor.recorder.screen.recorder.main.live.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.dravelor.recorder.screen.recorder.main.settings.option.OptionAdapter;
import com.dravelor.recorder.screen.recorder.main.settings.option.OptionItems;

import java.util.List;

/**
 * Picks one of the live resolutions; the current one is checked.
 */
public class ResolutionDialog {

    public static AlertDialog show(Context context, List<OptionItems.Option> resolutions, int selected,
                                   OptionAdapter.OnOptionClickListener<OptionItems.Option> listener) {
        // Labels are built by index, so row i of the dialog is resolutions.get(i) and the tapped
        // index maps straight back to its option.
        String[] labels = new String[resolutions.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = resolutions.get(i).text;
        }
        return new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, selected, (dialog, which) -> {
                    listener.onOptionClick(null, which, resolutions.get(which));
                    dialog.dismiss();
                })
                .show();
    }
}
