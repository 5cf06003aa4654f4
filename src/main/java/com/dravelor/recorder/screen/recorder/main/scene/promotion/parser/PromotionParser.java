/*
 * Turns a promotion JSON object into a PromotionInfo, with one PromotionItem per object in
 * "items", each given a click listener bound to its "target".
 */
package com.dravelor.recorder.screen.recorder.main.scene.promotion.parser;

import android.text.TextUtils;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.scene.promotion.model.PromotionAppInfo;
import com.dravelor.recorder.screen.recorder.main.scene.promotion.model.PromotionInfo;
import com.dravelor.recorder.screen.recorder.main.scene.promotion.model.PromotionItem;
import com.dravelor.recorder.screen.recorder.main.share.action.PromotionClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a promotion page: {"title", "description", "share_url", "submit_enabled", "submit_tag",
 * "submit_url", "items": [{"title", "description", "icon_url", "target", "show_download"}]}.
 * Without a title there is no page (null).
 */
public class PromotionParser {
    public static PromotionInfo parse(JSONObject json) {
        PromotionInfo info = new PromotionInfo();
        // optString gives "" for a missing key, so absent fields become empty strings rather than
        // null, and a missing title fails the empty check.
        info.title = json.optString("title");
        if (TextUtils.isEmpty(info.title)) {
            return null;
        }
        info.description = json.optString("description");
        info.shareUrl = json.optString("share_url");
        // optBoolean is false when the key is missing, so submission and the download button stay
        // off by default.
        info.submitEnabled = json.optBoolean("submit_enabled");
        info.submitTag = json.optString("submit_tag");
        info.submitUrl = json.optString("submit_url");
        // A page that passes the title check always has a list, possibly empty, so callers need
        // not null-check items.
        info.items = new ArrayList<>();
        JSONArray items = json.optJSONArray("items");
        // Entries that are not objects are skipped and the rest keep their order: [{"title":"A"},
        // 5, {"title":"B"}] gives two items, A then B.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            PromotionAppInfo app = new PromotionAppInfo();
            app.title = item.optString("title");
            app.description = item.optString("description");
            app.iconUrl = item.optString("icon_url");
            app.showDownloadButton = item.optBoolean("show_download");
            // The listener gets the application context rather than a screen, and "" when the item
            // has no target.
            app.clickListener = new PromotionClickListener(DuRecorderApplication.getAppContext(), item.optString("target"));
            PromotionItem promotionItem = new PromotionItem();
            promotionItem.appInfo = app;
            info.items.add(promotionItem);
        }
        return info;
    }
}
