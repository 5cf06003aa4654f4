/*
 * Converts the chosen post target to and from JSON strings: targetToJson tags pages, groups and
 * privacy strings by "type", and parseTarget reads that tag back into the matching object. The
 * group list goes through parseTargetItems and targetItemsToJson, so the stored array round-trips
 * into list rows of type 4. JSON errors end in null rather than an exception.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config;

import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyCategory;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyTarget;
import com.dravelor.recorder.screen.recorder.ui.widget.item.LiveTargetItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a live is posted, as stored JSON: {"type":"page"|"group", "id", "name", "avatar"} or
 * {"type":"privacy", "privacy"}; the groups seen, as a JSON array of groups.
 */
public class FacebookJsonUtils {

    public static String getDefaultTargetJson() {
        // The default target is the "EVERYONE" privacy, stored as
        // {"type":"privacy","privacy":"EVERYONE"}.
        return targetToJson("EVERYONE").toString();
    }

    public static JSONObject targetToJson(Object target) {
        // Chosen by runtime type; any other object, or null, gives null.
        try {
            if (target instanceof FacebookPrivacyTarget) {
                FacebookPrivacyTarget page = (FacebookPrivacyTarget) target;
                return entry("page", page.id, page.name, page.avatarUrl);
            } else if (target instanceof FacebookPrivacyCategory) {
                FacebookPrivacyCategory group = (FacebookPrivacyCategory) target;
                return entry("group", group.id, group.name, group.avatarUrl);
            } else if (target instanceof String) {
                return new JSONObject().put("type", "privacy").put("privacy", target);
            }
        } catch (JSONException ignored) {
        }
        return null;
    }

    private static JSONObject entry(String type, String id, String name, String avatar) throws JSONException {
        return new JSONObject().put("type", type).put("id", id).put("name", name).put("avatar", avatar);
    }

    /** A FacebookPrivacyTarget, a FacebookPrivacyCategory, a privacy String, or null. */
    public static Object parseTarget(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            String type = object.optString("type");
            if ("privacy".equals(type)) {
                // A privacy entry without a "privacy" key throws here, and the method returns
                // null.
                return object.getString("privacy");
            } else if ("page".equals(type)) {
                FacebookPrivacyTarget page = new FacebookPrivacyTarget();
                // "id" is required (getString throws when it is absent, giving null), while name
                // and avatar fall back to empty strings.
                page.id = object.getString("id");
                page.name = object.optString("name");
                page.avatarUrl = object.optString("avatar");
                return page;
            } else if ("group".equals(type)) {
                return parseGroup(object);
            }
        } catch (JSONException ignored) {
        }
        // A missing or unknown "type" also ends here as null.
        return null;
    }

    private static FacebookPrivacyCategory parseGroup(JSONObject object) throws JSONException {
        FacebookPrivacyCategory group = new FacebookPrivacyCategory();
        group.id = object.getString("id");
        group.name = object.optString("name");
        group.avatarUrl = object.optString("avatar");
        return group;
    }

    public static List<LiveTargetItem> parseTargetItems(String json) {
        if (json == null) {
            return null;
        }
        try {
            // One malformed element discards the whole list and returns null, not the entries read
            // so far.
            JSONArray array = new JSONArray(json);
            List<LiveTargetItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                LiveTargetItem item = new LiveTargetItem();
                FacebookPrivacyCategory group = parseGroup(array.getJSONObject(i));
                // Rows are marked type 4, the value targetItemsToJson filters on, so a group list
                // survives a save and reload.
                item.type = 4;
                item.title = group.name;
                item.data = group;
                items.add(item);
            }
            return items;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Keeps the group entries only. */
    public static String targetItemsToJson(List<LiveTargetItem> items) {
        JSONArray array = new JSONArray();
        for (LiveTargetItem item : items) {
            // Rows of any other type, or whose data isn't a group, are left out.
            if (item.type == 4 && item.data instanceof FacebookPrivacyCategory) {
                array.put(targetToJson(item.data));
            }
        }
        // An empty or fully filtered list gives "[]".
        return array.toString();
    }
}
