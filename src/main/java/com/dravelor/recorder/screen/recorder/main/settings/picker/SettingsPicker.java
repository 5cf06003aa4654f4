package com.dravelor.recorder.screen.recorder.main.settings.picker;

import android.view.View;

/**
 * A settings picker; tells which choice was taken.
 */
public class SettingsPicker {

    public interface OnSettingSelectedListener<T> {
        void onSettingSelected(View v, int position, T item);
    }
}
