/*
 * Shows the reset icon as the end drawable only while the field holds text, and checks again after
 * every edit. A touch released over the icon's strip at the right edge empties the field.
 */
package com.dravelor.recorder.audio.videoeditor.utils.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A text field with a clear icon at its end while it holds text; tapping the icon empties it.
 */
public class ClearEditText extends AppCompatEditText {
    private int resetDrawable = android.R.drawable.ic_menu_close_clear_cancel;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateIcon();
            }
        });
        // Text set from layout attributes in the super constructor arrived before the watcher was
        // added, so the icon is set here for it.
        updateIcon();
    }

    public void setResetDrawable(int resId) {
        resetDrawable = resId;
        updateIcon();
    }

    private void updateIcon() {
        // Resource 0 removes the end drawable.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, length() > 0 ? resetDrawable : 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release of a touch counts, anywhere over the full height within the icon's
        // width in from the right padding. Example: width 600, right padding 20 and an icon 48
        // wide clear the field when x ≥ 532.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - getCompoundDrawables()[2].getBounds().width()) {
            setText(null);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
