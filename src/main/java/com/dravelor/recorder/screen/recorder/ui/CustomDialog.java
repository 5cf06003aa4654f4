package com.dravelor.recorder.screen.recorder.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;

/**
 * The recorder's dialog: a title with a close button, the caller's view, and up to two buttons,
 * each shown only once it is set.
 */
public class CustomDialog extends Dialog {

    private final TextView titleView;
    private final View closeButton;
    private final FrameLayout contentView;

    public CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.durec_custom_dialog);
        titleView = (TextView) findViewById(R.id.durec_custom_dialog_title);
        closeButton = findViewById(R.id.durec_custom_dialog_close);
        contentView = (FrameLayout) findViewById(R.id.durec_custom_dialog_content);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCloseButtonVisible(boolean visible) {
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCustomView(View view) {
        contentView.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentView.addView(view);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(R.id.durec_custom_dialog_positive, textId, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(R.id.durec_custom_dialog_negative, textId, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    /** Without a listener the button dismisses the dialog. */
    private void setButton(int id, int textId, final DialogInterface.OnClickListener listener, final int which) {
        TextView button = (TextView) findViewById(id);
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CustomDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    /** Collects the parts of a dialog and shows it in one go. */
    public static class DialogBuilder {
        private final Context context;
        private boolean cancelable = true;
        private View view;
        private DialogInterface.OnDismissListener dismissListener;
        private int positiveTextId;
        private DialogInterface.OnClickListener positiveListener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveTextId = textId;
            this.positiveListener = listener;
            return this;
        }

        public CustomDialog show() {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setTitleVisible(false);
            dialog.setCancelable(cancelable);
            if (view != null) {
                dialog.setCustomView(view);
            }
            if (positiveTextId != 0) {
                dialog.setPositiveButton(positiveTextId, positiveListener);
            }
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
            return dialog;
        }
    }
}
