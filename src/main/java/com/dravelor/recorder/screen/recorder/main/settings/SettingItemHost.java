package com.dravelor.recorder.screen.recorder.main.settings;

/**
 * A screen that hosts settings rows and takes their actions by row id.
 */
public interface SettingItemHost {

    interface OnSettingActionListener {
        void onItemClicked(int id);

        void onItemToggled(int id, boolean isChecked);

        boolean onItemLongClicked(int id, boolean isChecked);
    }
}
