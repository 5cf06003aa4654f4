package com.dravelor.recorder.screen.recorder.main.scene.promotion.model;

/** One entry of a promotion page: a promoted app. */
public class PromotionItem {
    public PromotionAppInfo appInfo;
}
