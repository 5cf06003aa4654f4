/*
 * Offers two ways to show a single-choice AlertDialog. Builder collects a title, strings, a
 * selected string and a listener, and build makes an OptionPicker whose show lists those strings.
 * OptionPickerBuilder takes SettingsItemData options plus optional values and shows the dialog
 * itself. In both, a tap dismisses the dialog and passes the listener a null view, the tapped
 * index and the option's data.
 */
package com.dravelor.recorder.screen.recorder.main.settings.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-choice list of a setting's options; the choice goes to the listener.
 */
public class OptionPicker {

    public static class SettingsItemData {
        public final String label;
        public final String text;

        /**
         * Both fields get the same label, so for these objects text always equals label.
         */
        public SettingsItemData(String label) {
            this.label = label;
            this.text = label;
        }
    }

    private final AlertDialog.Builder dialog;
    private final List<String> items;
    private final SettingsPicker.OnSettingSelectedListener<SettingsItemData> listener;
    private int selection;

    private OptionPicker(Context context, Builder builder) {
        dialog = new AlertDialog.Builder(context).setTitle(builder.title);
        items = builder.items;
        listener = builder.listener;
        // indexOf compares with equals; a selected string that is not in the list gives -1, which
        // marks no choice.
        selection = items.indexOf(builder.selected);
    }

    /** The choice marked when shown; -1 marks none. */
    public void setSelection(int position) {
        selection = position;
    }

    public void show() {
        // The list is copied to an array at show time, so changes made to it before show are
        // included.
        dialog.setSingleChoiceItems(items.toArray(new String[0]), selection, (d, which) -> {
            // Here the dialog closes before the listener runs, and the listener gets a new
            // SettingsItemData built from the tapped string.
            d.dismiss();
            if (listener != null) {
                listener.onSettingSelected(null, which, new SettingsItemData(items.get(which)));
            }
        }).show();
    }

    public static class Builder {
        private String title;
        /**
         * The default empty list lets build run without setItems; the dialog is then empty and the
         * selection is -1.
         */
        private List<String> items = new ArrayList<>();
        private String selected;
        private SettingsPicker.OnSettingSelectedListener<SettingsItemData> listener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(List<String> items) {
            // The list is kept by reference, not copied.
            this.items = items;
            return this;
        }

        public Builder setSelectedItem(String selected) {
            this.selected = selected;
            return this;
        }

        public Builder setOnItemSelectedListener(SettingsPicker.OnSettingSelectedListener<SettingsItemData> listener) {
            this.listener = listener;
            return this;
        }

        public OptionPicker build(Context context) {
            return new OptionPicker(context, this);
        }
    }

    public static class OptionPickerBuilder {
        private Context context;
        private String title;
        private List<SettingsItemData> options;
        private List<String> values;
        private String selected;
        private SettingsPicker.OnSettingSelectedListener<SettingsItemData> listener;

        public OptionPickerBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public OptionPickerBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public OptionPickerBuilder setOptions(List<SettingsItemData> options) {
            this.options = options;
            return this;
        }

        /** Values kept for the options, in their order; the selected value marks one. */
        public OptionPickerBuilder setValues(List<String> values) {
            this.values = values;
            return this;
        }

        public OptionPickerBuilder setSelectedValue(String value) {
            this.selected = value;
            return this;
        }

        /** The option text to mark. */
        public OptionPickerBuilder setSelectedOption(String text) {
            // setSelectedValue and setSelectedOption write the same field, so the last call wins;
            // show compares it with both values and labels.
            this.selected = text;
            return this;
        }

        public OptionPickerBuilder setListener(SettingsPicker.OnSettingSelectedListener<SettingsItemData> listener) {
            this.listener = listener;
            return this;
        }

        public OptionPickerBuilder setOnOptionSelectedListener(SettingsPicker.OnSettingSelectedListener<SettingsItemData> listener) {
            return setListener(listener);
        }

        public void show() {
            // show uses context and options, so setContext and setOptions must have been called
            // before it.
            String[] texts = new String[options.size()];
            int checked = -1;
            for (int i = 0; i < texts.length; i++) {
                texts[i] = options.get(i).label;
                // When values are given they must have at least as many entries as options. For
                // example, labels ["720p", "1080p"] with values ["720", "1080"] and a selected
                // "1080" mark index 1; a selected "720p" marks index 0 through its label.
                String value = values != null ? values.get(i) : texts[i];
                if (TextUtils.equals(value, selected) || TextUtils.equals(texts[i], selected)) {
                    // There is no break, so if several options match, the last one is marked.
                    checked = i;
                }
            }
            new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(texts, checked, (dialog, which) -> {
                if (listener != null) {
                    // Here the listener gets the caller's own option object and runs before the
                    // dismiss, which is the opposite order to OptionPicker.show.
                    listener.onSettingSelected(null, which, options.get(which));
                }
                dialog.dismiss();
            }).show();
        }
    }
}
