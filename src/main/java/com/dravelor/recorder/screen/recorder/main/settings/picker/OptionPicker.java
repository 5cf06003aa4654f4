package com.dravelor.recorder.screen.recorder.main.settings.picker;

/**
 * A picker of labelled choices.
 */
public class OptionPicker {

    public static class SettingsItemData {
        public final String label;

        public SettingsItemData(String label) {
            this.label = label;
        }
    }
}
