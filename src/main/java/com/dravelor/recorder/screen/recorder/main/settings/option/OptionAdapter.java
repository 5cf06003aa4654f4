package com.dravelor.recorder.screen.recorder.main.settings.option;

import android.view.View;

/**
 * Click on one choice of a picker.
 */
public class OptionAdapter {

    public interface OnOptionClickListener<T> {
        void onOptionClick(View v, int position, T item);
    }
}
