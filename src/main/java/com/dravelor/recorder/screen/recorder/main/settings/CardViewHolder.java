package com.dravelor.recorder.screen.recorder.main.settings;

import android.view.View;

/**
 * A card row: the card's own view, shown as laid out.
 */
public class CardViewHolder extends BaseSettingViewHolder {

    public CardViewHolder(View itemView) {
        super(itemView);
    }
}
