package com.dravelor.recorder.screen.recorder.main.settings.option;

/**
 * Choices shown by the settings pickers.
 */
public class OptionItems {

    public static class Option {
        public final String text;

        public Option(String text) {
            this.text = text;
        }
    }
}
