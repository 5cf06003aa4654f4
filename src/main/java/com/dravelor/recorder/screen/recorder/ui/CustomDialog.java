/*
 * Inflates one fixed layout in the constructor and keeps handles to its title, close button,
 * message and content frame, so every later setter only changes the text, visibility, size or
 * children of those views or of the window. Setters with several names each route to one core
 * method, so changing setTitleVisible, for example, also changes setShowTitle and setHasTitle.
 * DialogBuilder only records values. Its create(Context) applies them to a fresh dialog in one
 * pass, setting the listeners last, and show() creates and shows the dialog in one call.
 */
package com.dravelor.recorder.screen.recorder.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;

/**
 * The recorder's dialog: a title with a close button, a message, the caller's view, and up to two
 * buttons, each shown only once it is set.
 */
public class CustomDialog extends Dialog {

    /**
     * All four views are looked up once in the constructor from durec_custom_dialog and are never
     * replaced, so every setter writes to the same views.
     */
    private final TextView titleView;
    private final View closeButton;
    private final TextView messageView;
    private final FrameLayout contentView;
    /**
     * Kept alongside the listener handed to Dialog because Dialog offers no getter for it, and
     * getOnDismissListener reads it back from here.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public CustomDialog(Context context) {
        super(context);
        // Must come before setContentView, because a window feature has to be requested before any
        // content is added or Dialog throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.durec_custom_dialog);
        titleView = (TextView) findViewById(R.id.durec_custom_dialog_title);
        closeButton = findViewById(R.id.durec_custom_dialog_close);
        messageView = (TextView) findViewById(R.id.durec_custom_dialog_message);
        contentView = (FrameLayout) findViewById(R.id.durec_custom_dialog_content);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so a tap on the close button acts like the back
                // key: the cancel listener runs, and then the dismiss listener.
                cancel();
            }
        });
    }

    // Title and close button

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the whole title view, so the builder's null default leaves
        // no blank line at the top.
        setTitleVisible(!TextUtils.isEmpty(title));
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setTitleVisible(boolean visible) {
        // A later setTitle decides visibility again from its text, so setTitleVisible(false)
        // followed by setTitle("A") shows the title again.
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShowTitle(boolean visible) {
        setTitleVisible(visible);
    }

    public void setHasTitle(boolean visible) {
        setTitleVisible(visible);
    }

    public void setCloseButtonVisible(boolean visible) {
        // GONE also frees the space the button took, unlike INVISIBLE.
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShowCloseButton(boolean visible) {
        setCloseButtonVisible(visible);
    }

    public void setCloseable(boolean closeable) {
        setCloseButtonVisible(closeable);
    }

    public void setCloseEnabled(boolean closeable) {
        setCloseButtonVisible(closeable);
    }

    public void setDialogCancelable(boolean cancelable) {
        // Covers the back key only; taps outside the window follow setCanceledOnTouchOutside
        // separately.
        setCancelable(cancelable);
    }

    // Body

    /** A null or empty message hides the message line. */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setCustomView(View view) {
        // The frame holds at most one custom view, because each call first clears whatever was set
        // before.
        contentView.removeAllViews();
        // A view that still has a parent would make addView throw IllegalStateException, so it is
        // first detached from wherever it was.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentView.addView(view);
    }

    public void setView(View view) {
        setCustomView(view);
    }

    public void setContent(View view) {
        setCustomView(view);
    }

    public void setContentWidth(int width) {
        // Values are pixels or the MATCH_PARENT/WRAP_CONTENT constants, and requestLayout makes
        // the new size take effect on a dialog that is already showing.
        contentView.getLayoutParams().width = width;
        contentView.requestLayout();
    }

    public void setContentHeight(int height) {
        contentView.getLayoutParams().height = height;
        contentView.requestLayout();
    }

    public void setContentPadding(int padding) {
        // The same padding in pixels on all four sides of the frame.
        contentView.setPadding(padding, padding, padding, padding);
    }

    // Buttons

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(R.id.durec_custom_dialog_positive, textId, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(R.id.durec_custom_dialog_negative, textId, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    /** Without a listener the button dismisses the dialog. */
    private void setButton(int id, int textId, final DialogInterface.OnClickListener listener, final int which) {
        // This makes the button visible and nothing ever hides it again, so a second call only
        // replaces its text and listener.
        TextView button = (TextView) findViewById(id);
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is given, the dialog stays open unless that listener closes it,
                // and which tells the listener whether the positive or the negative button was
                // pressed.
                if (listener != null) {
                    listener.onClick(CustomDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    // Window

    public void setWidth(int width) {
        // Reuses the current height from the window attributes, so that only the width changes.
        getWindow().setLayout(width, getWindow().getAttributes().height);
    }

    public void setHeight(int height) {
        getWindow().setLayout(getWindow().getAttributes().width, height);
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    public void setAnimation(int styleId) {
        getWindow().setWindowAnimations(styleId);
    }

    /** 0 keeps the window type of the context's own windows; any other value is a WindowManager type. */
    public void setWindowType(int type) {
        if (type != 0) {
            getWindow().setType(type);
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Stored before being handed on, so getOnDismissListener and the window see the same
        // listener, including null.
        dismissListener = listener;
        super.setOnDismissListener(listener);
    }

    public DialogInterface.OnDismissListener getOnDismissListener() {
        return dismissListener;
    }

    /** Collects the parts of a dialog and builds it in one go. */
    public static class DialogBuilder {
        private final Context context;
        private String title;
        private CharSequence message;
        /**
         * Defaults give a plain dialog: close button shown, window wrapping its content, and
         * cancelable by the back key and by a tap outside.
         */
        private boolean closeable = true;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private View view;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnCancelListener cancelListener;
        /**
         * 0 means no button, because create only adds a button for a nonzero text id, so a
         * listener given without text is never used.
         */
        private int positiveTextId;
        private DialogInterface.OnClickListener positiveListener;
        private int negativeTextId;
        private DialogInterface.OnClickListener negativeListener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setTitle(int titleId) {
            // Resolves the string through the builder's context right away, so the resource id is
            // not kept.
            return setTitle(context.getString(titleId));
        }

        public DialogBuilder setTitleText(String title) {
            return setTitle(title);
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setCloseable(boolean closeable) {
            this.closeable = closeable;
            return this;
        }

        public DialogBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public DialogBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public DialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public DialogBuilder setContent(View view) {
            return setView(view);
        }

        public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveTextId = textId;
            this.positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeTextId = textId;
            this.negativeListener = listener;
            return this;
        }

        /** Builds the dialog in the given context (an activity that hosts it, say). */
        public CustomDialog create(Context hostContext) {
            CustomDialog dialog = new CustomDialog(hostContext);
            // A null title or message hides that view through setTitle and setMessage, so parts
            // that were never set take no space.
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCloseButtonVisible(closeable);
            // Sets the window to the recorded size, which is WRAP_CONTENT on both sides unless
            // setWidth or setHeight changed it.
            dialog.getWindow().setLayout(width, height);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            if (view != null) {
                dialog.setCustomView(view);
            }
            if (positiveTextId != 0) {
                dialog.setPositiveButton(positiveTextId, positiveListener);
            }
            if (negativeTextId != 0) {
                dialog.setNegativeButton(negativeTextId, negativeListener);
            }
            // Both listeners are set even when null, after all other parts, so a builder without
            // listeners leaves none on the dialog.
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }

        public CustomDialog build() {
            return create();
        }

        public CustomDialog create() {
            // Hosts the dialog in the builder's own context; use create(Context) when the dialog
            // must live in another one.
            return create(context);
        }

        public CustomDialog show() {
            // Returns the shown dialog so the caller can dismiss it or change it later.
            CustomDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
