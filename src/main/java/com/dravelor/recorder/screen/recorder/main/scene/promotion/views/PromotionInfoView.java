/*
 * Builds a vertical column of three text views in the constructor, in the order title, description
 * and submit tag. bind fills all three from a PromotionInfo, and setShowSubmit shows or removes
 * the last one.
 */
package com.dravelor.recorder.screen.recorder.main.scene.promotion.views;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.scene.promotion.model.PromotionInfo;

/** The header of a promotion page: its title, description and, with items, its submission tag. */
public class PromotionInfoView extends LinearLayout {
    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView submitView;

    public PromotionInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        descriptionView = new TextView(context);
        submitView = new TextView(context);
        addView(titleView);
        addView(descriptionView);
        addView(submitView);
    }

    public void bind(PromotionInfo info, String source) {
        // Html.fromHtml turns markup in the title and the description into styled text, while the
        // submit tag below is set as plain text.
        titleView.setText(Html.fromHtml(info.title));
        descriptionView.setText(Html.fromHtml(String.valueOf(info.description)));
        submitView.setText(info.submitTag);
    }

    public void setShowSubmit(boolean show) {
        // GONE takes the tag out of the layout, so the column closes up instead of leaving a blank
        // line.
        submitView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
