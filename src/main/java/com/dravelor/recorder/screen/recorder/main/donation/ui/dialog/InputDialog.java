/*
 * Wraps an AlertDialog around a single EditText, set up through a fluent builder. When OK is
 * pressed, the field's text goes to the InputListener. The dialog closes only if there is no
 * listener or the listener returns true.
 */
package com.dravelor.recorder.screen.recorder.main.donation.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

/**
 * A dialog with one text field; its OK button hands the text to the listener, which keeps the
 * dialog open by returning false.
 */
public class InputDialog {

    /**
     * Takes the text of an OK: onInput by default formats it (formatInput) and hands it to
     * onInputConfirmed. Returning false keeps the dialog open.
     */
    public interface InputListener {
        /**
         * A listener may override onInputConfirmed, formatInput, or onInput itself to take the raw
         * text directly.
         */
        default boolean onInput(String text) {
            return onInputConfirmed(formatInput(text));
        }

        default String formatInput(String input) {
            return input;
        }

        default boolean onInputConfirmed(String input) {
            return true;
        }
    }

    private final AlertDialog dialog;

    private InputDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class InputDialogBuilder {
        private final Context context;
        private String title;
        private String message;
        private String defaultText;
        private String hint;
        /**
         * 1 is InputType.TYPE_CLASS_TEXT. cancelable starts false, so the back key and outside
         * taps don't close the dialog unless it is set.
         */
        private int inputType = 1;
        private boolean cancelable;
        private InputListener listener;

        public InputDialogBuilder(Context context) {
            this.context = context;
        }

        public InputDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public InputDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public InputDialogBuilder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public InputDialogBuilder setInputListener(InputListener listener) {
            // Same as setListener; a later call to either one replaces the listener.
            return setListener(listener);
        }

        public InputDialogBuilder setDefaultText(String text) {
            this.defaultText = text;
            return this;
        }

        /** An android.text.InputType value (1 is plain text). */
        public InputDialogBuilder setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public InputDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public InputDialogBuilder setListener(InputListener listener) {
            this.listener = listener;
            return this;
        }

        public InputDialog build() {
            EditText edit = new EditText(context);
            edit.setInputType(inputType);
            edit.setText(defaultText);
            edit.setHint(hint);
            AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(edit)
                    .setCancelable(cancelable).setPositiveButton(android.R.string.ok, null).create();
            // The button only exists once the dialog is shown, hence the show listener. Replacing
            // its click listener stops the automatic dismiss, so a listener that returns false
            // leaves the dialog and its text on screen.
            dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                if (listener == null || listener.onInput(edit.getText().toString())) {
                    dialog.dismiss();
                }
            }));
            return new InputDialog(dialog);
        }
    }
}
