package com.dravelor.recorder.screen.recorder.main.scene.promotion.model;

import java.util.List;

/** A promotion page: its header, share link, video submission and items. */
public class PromotionInfo {
    public String title;
    public String description;
    public String shareUrl;
    public boolean submitEnabled;
    public String submitTag;
    public String submitUrl;
    public List<PromotionItem> items;

    @Override
    public String toString() {
        return "PromotionInfo{" + title + ", " + (items == null ? 0 : items.size()) + " items}";
    }
}
