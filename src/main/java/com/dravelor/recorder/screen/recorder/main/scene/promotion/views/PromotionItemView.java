package com.dravelor.recorder.screen.recorder.main.scene.promotion.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.dravelor.recorder.screen.recorder.main.scene.promotion.model.PromotionItem;

/** One entry of a promotion page: the card of its promoted app. */
public class PromotionItemView extends FrameLayout {
    private final PromotionAppRecCard card;

    public PromotionItemView(Context context) {
        super(context);
        card = new PromotionAppRecCard(context);
        addView(card);
    }

    /** bound: the item was shown before, so its show is not reported again. */
    public void bind(String promotionName, PromotionItem item, String source, boolean bound) {
        card.bind(promotionName, item.appInfo, bound);
    }
}
