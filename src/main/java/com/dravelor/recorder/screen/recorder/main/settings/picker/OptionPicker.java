package com.dravelor.recorder.screen.recorder.main.settings.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker of labelled choices: a single-choice list with a title; the choice taken goes to the
 * listener and closes the picker.
 */
public class OptionPicker {

    public static class SettingsItemData {
        public final String label;

        public SettingsItemData(String label) {
            this.label = label;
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
        selection = items.indexOf(builder.selected);
    }

    /** The choice marked when shown; -1 marks none. */
    public void setSelection(int position) {
        selection = position;
    }

    public void show() {
        dialog.setSingleChoiceItems(items.toArray(new String[0]), selection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                if (listener != null) {
                    listener.onSettingSelected(null, which, new SettingsItemData(items.get(which)));
                }
            }
        }).show();
    }

    public static class Builder {
        private String title;
        private List<String> items = new ArrayList<>();
        private String selected;
        private SettingsPicker.OnSettingSelectedListener<SettingsItemData> listener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(List<String> items) {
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
}
