/*
 * Shows a two-choice dialog for components 2 and 4, checked from the LayoutMode. Each toggle is
 * broadcast locally as action_update_live_component_location with view_id and view_visible. The
 * dialog changes no state itself; the receiver applies the change.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location.mode.LayoutMode;

/**
 * Turns the news notification (2) and goal (4) components on and off on the location screen.
 */
public class ToolsDialog {
    private final LayoutMode layoutMode;

    public ToolsDialog(LayoutMode layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void show(Activity activity) {
        int[] ids = {2, 4};
        // Component 4 counts as checked when either goal flag is on. Positions match ids, so which
        // 1 means id 4.
        boolean[] checked = {layoutMode.isViewTwoVisible(), layoutMode.isViewFourVisible() || layoutMode.isViewFourEnabled()};
        new AlertDialog.Builder(activity).setMultiChoiceItems(new String[]{"2", "4"}, checked, (dialog, which, isChecked) -> {
            Intent intent = new Intent("action_update_live_component_location");
            intent.putExtra("view_id", ids[which]);
            intent.putExtra("view_visible", isChecked);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }).show();
    }
}
