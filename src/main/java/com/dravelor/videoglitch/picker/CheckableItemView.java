/*
 * Mirrors a picker cell's check state onto its mask and number label. setChecked only shows a
 * state, while toggle shows it and then asks the listener, which may undo it by calling
 * updateChecked again.
 */
package com.dravelor.videoglitch.picker;

import android.view.View;
import android.widget.TextView;

/**
 * The check state of a picker cell: a mask over the picture and the cell's number in the choice;
 * toggling asks the listener, which may refuse (updateChecked back).
 */
public class CheckableItemView {
    public interface CheckListener {
        void onCheckedChanged(CheckableItemView view, boolean checked);
    }

    private final TextView indexText;
    private final View mask;
    private CheckListener listener;
    private boolean checked;
    private Object tag;

    public CheckableItemView(TextView indexText, View mask) {
        this.indexText = indexText;
        this.mask = mask;
    }

    public void setCheckListener(CheckListener listener) {
        this.listener = listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setMaskVisibility(int visibility) {
        if (mask != null) {
            mask.setVisibility(visibility);
        }
    }

    public void setIndexText(String text) {
        if (indexText != null) {
            indexText.setText(text);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Used when binding a cell, so the listener is not called.
     */
    public void setChecked(boolean checked) {
        updateChecked(checked, false);
    }

    /** Shows the state; notify tells the listener. */
    public void updateChecked(boolean checked, boolean notify) {
        this.checked = checked;
        if (indexText != null) {
            indexText.setSelected(checked);
            // Unchecked cells lose their number; setIndexText must be called after checking to
            // show one.
            if (!checked) {
                indexText.setText(null);
            }
        }
        if (mask != null) {
            mask.setSelected(checked);
        }
        // The state is already shown before the listener runs, so a refusal has to flip it back.
        if (notify && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void toggle() {
        updateChecked(!checked, true);
    }
}
