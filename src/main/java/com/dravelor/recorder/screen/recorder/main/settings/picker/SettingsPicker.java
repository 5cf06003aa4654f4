package com.dravelor.recorder.screen.recorder.main.settings.picker;

import android.view.View;

/**
 * What a settings picker tells about the option chosen.
 */
public class SettingsPicker {

    public interface OnSettingSelectedListener<T> {
        void onSettingSelected(View view, int pos, T item);
    }
}
