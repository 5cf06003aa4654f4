package com.dravelor.recorder.screen.recorder.main.scene.result.extrainfo.data;

import com.dravelor.recorder.screen.recorder.main.common.AppPromotion;

/**
 * A recommendation shown on a result or player page: its id and type ("video", "apprecommender",
 * "function", "banner"), the app's icon, name and description, whether it is marked as an ad, and
 * what a tap does.
 */
public class AppRecommend {
    public String id;
    public String type;
    public String iconUrl;
    public String name;
    public String description;
    public boolean showAdMark;
    public Action action;

    public static class Action {
        public AppPromotion.PromotionClickListener listener;
    }
}
