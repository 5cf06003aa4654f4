package com.dravelor.recorder.screen.recorder.main.scene.promotion.model;

import com.dravelor.recorder.screen.recorder.main.share.action.PromotionClickListener;

/** One promoted app as its card shows it. */
public class PromotionAppInfo {
    public String title;
    public String description;
    public String iconUrl;
    public boolean showDownloadButton;
    public PromotionClickListener clickListener;
}
