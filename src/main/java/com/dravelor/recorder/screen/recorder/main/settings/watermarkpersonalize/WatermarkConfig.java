/*
 * Keeps the watermark settings of both modes in one preferences file, each key prefixed by the
 * current mode, and holds a single editable item list in memory. get() lazily parses the stored
 * JSON array into text and picture items. The add, replace and update methods change that list in
 * place and tell the one listener. commit() serializes the list back under the current mode's key,
 * and decoded pictures stay cached by path until clearCache().
 */
package com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.ImageWatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.TextWatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkItem;
import com.dravelor.recorder.screen.recorder.utils.ImageUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The personalized watermark of recording and of live streaming: whether it is on, and its items,
 * kept per mode in the shared preferences "watermark". The items being edited stay here (one
 * instance, {@link #get()}) until they are saved ({@link #commit()}) or dropped ({@link #reset()}).
 */
public class WatermarkConfig {

    public enum Mode { RECORD, LIVE }

    /** Told when an item is added, changed or replaced. */
    public interface OnChangedListener {
        void onChanged();
    }

    /**
     * One Gson for reading and writing; items are serialized by their public fields.
     */
    private static final Gson GSON = new Gson();
    /**
     * Picture cache keyed by file path, shared by every instance and kept across reset(); only
     * successful decodes are stored.
     */
    private static final Map<String, Bitmap> BITMAPS = new HashMap<>();
    private static Mode mode = Mode.RECORD;
    /**
     * The in-memory list is not tied to a mode: it stays after setMode() until reset(), and
     * commit() writes it under the mode current at the time of the call.
     */
    private static WatermarkConfig current;

    private final List<WatermarkItem> items;
    private OnChangedListener listener;
    private int selectedId = -1;

    private WatermarkConfig(List<WatermarkItem> items) {
        this.items = items;
    }

    private static SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("watermark", Context.MODE_PRIVATE);
    }

    public static void setMode(Mode newMode) {
        mode = newMode;
    }

    public static Mode getMode() {
        return mode;
    }

    public static boolean isLiveMode() {
        return mode == Mode.LIVE;
    }

    public static String getPlatformName() {
        return isLiveMode() ? "live" : "record";
    }

    /** The prefix of this mode's keys. */
    public static String getPlatformTag() {
        // For example the live mode's list is stored under live_items and its switch under
        // live_enabled.
        return getPlatformName() + "_";
    }

    public static boolean isEnabled() {
        return prefs().getBoolean(getPlatformTag() + "enabled", false);
    }

    public static void setEnabled(boolean enabled) {
        prefs().edit().putBoolean(getPlatformTag() + "enabled", enabled).apply();
    }

    /** Drops the items being edited; the next {@link #get()} reads the stored ones. */
    public static void reset() {
        current = null;
    }

    /** Drops the decoded pictures, so changed files are read again. */
    public static void clearCache() {
        BITMAPS.clear();
    }

    public static Bitmap getBitmap(String path) {
        Bitmap bitmap = BITMAPS.get(path);
        // A failed decode is not cached, so each call retries the file and returns null again
        // while it still fails.
        if (bitmap == null) {
            bitmap = ImageUtils.decodeFile(path);
            if (bitmap != null) {
                BITMAPS.put(path, bitmap);
            }
        }
        return bitmap;
    }

    /** Stores the items being edited. */
    public static void saveSettings() {
        if (current != null) {
            current.commit();
        }
    }

    /** The items being edited, read from storage when none are. */
    public static WatermarkConfig get() {
        if (current == null) {
            // With nothing stored, the list starts empty.
            current = new WatermarkConfig(readItems(prefs().getString(getPlatformTag() + "items", null)));
        }
        return current;
    }

    private static List<WatermarkItem> readItems(String json) {
        List<WatermarkItem> items = new ArrayList<>();
        if (json != null) {
            // The stored form is a JSON array of objects; each must carry the type field written
            // by toJson(), since that field alone picks the class to build.
            for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
                boolean text = "text".equals(element.getAsJsonObject().get("type").getAsString());
                // Any type other than text is read as a picture item.
                items.add(GSON.fromJson(element, text ? TextWatermarkItem.class : ImageWatermarkItem.class));
            }
        }
        return items;
    }

    private static JsonObject toJson(WatermarkItem item) {
        JsonObject object = GSON.toJsonTree(item).getAsJsonObject();
        // The type field is added beside Gson's fields so readItems() can choose the subclass
        // again.
        object.addProperty("type", item instanceof TextWatermarkItem ? "text" : "image");
        return object;
    }

    public void commit() {
        JsonArray array = new JsonArray();
        for (WatermarkItem item : items) {
            array.add(toJson(item));
        }
        // apply() writes in the background; the same in-memory list stays the one being edited
        // afterwards.
        prefs().edit().putString(getPlatformTag() + "items", array.toString()).apply();
    }

    /** Whether the item differs from its stored form (a new item always does). */
    public boolean hasChanged(int id) {
        WatermarkItem item = findItem(id);
        if (item == null) {
            // An id not in the list is reported as unchanged.
            return false;
        }
        // Reads the stored list afresh on each call and compares whole JSON forms, so every field
        // counts.
        for (WatermarkItem stored : readItems(prefs().getString(getPlatformTag() + "items", null))) {
            if (stored.id == id) {
                return !toJson(stored).equals(toJson(item));
            }
        }
        // The id is in memory but not stored, so the item is new.
        return true;
    }

    public List<WatermarkItem> getItems() {
        return items;
    }

    /**
     * Only one listener is kept; setting another replaces it.
     */
    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    private void changed() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * One more than the highest id, 0 when empty: ids 0 and 3 give 4. An id can come back once the
     * item holding the highest is removed.
     */
    private int nextId() {
        int id = 0;
        for (WatermarkItem item : items) {
            id = Math.max(id, item.id + 1);
        }
        return id;
    }

    public TextWatermarkItem addTextWatermark(String text) {
        TextWatermarkItem item = new TextWatermarkItem();
        item.id = nextId();
        item.text = text;
        item.color = Color.WHITE;
        // 24 dp in pixels, the unit updateSize() keeps: at density 2 this is 48.
        item.size = 24 * DuRecorderApplication.getAppContext().getResources().getDisplayMetrics().density;
        item.x = item.y = 0.05f;
        items.add(item);
        changed();
        return item;
    }

    public ImageWatermarkItem addImageWatermark(String path, float widthRatio, float heightRatio) {
        // A position equal to the list's size appends the item.
        return replaceImageWatermark(path, widthRatio, heightRatio, items.size(), nextId());
    }

    /** Puts a picture item with the given id at the position, in place of the item there. */
    public ImageWatermarkItem replaceImageWatermark(String path, float widthRatio, float heightRatio, int position, int id) {
        ImageWatermarkItem item = new ImageWatermarkItem();
        item.id = id;
        item.imagePath = path;
        item.size = widthRatio;
        item.heightRatio = heightRatio;
        item.x = item.y = 0.05f;
        // When the id is already used, that item is removed first, and only its x and y carry over
        // to the new one.
        int index = indexOfId(id);
        if (index >= 0) {
            WatermarkItem old = items.remove(index);
            item.x = old.x;
            item.y = old.y;
        }
        // The position is clamped after the removal: with three items, replacing the one at index
        // 2 with position 5 leaves two, so the new item goes to index 2, the end.
        items.add(Math.min(position, items.size()), item);
        changed();
        return item;
    }

    public void updateImageWatermark(float widthRatio, float heightRatio, int id) {
        WatermarkItem item = findItem(id);
        // Only picture items change; an unknown id or a text item leaves the list as it is and
        // sends no notice.
        if (item instanceof ImageWatermarkItem) {
            ((ImageWatermarkItem) item).size = widthRatio;
            ((ImageWatermarkItem) item).heightRatio = heightRatio;
            changed();
        }
    }

    /** The text size comes in dp (the editor's bar) and is kept in pixels. */
    public void updateSize(int id, float sizeDp) {
        WatermarkItem item = findItem(id);
        if (item instanceof TextWatermarkItem) {
            ((TextWatermarkItem) item).size = sizeDp * DuRecorderApplication.getAppContext().getResources().getDisplayMetrics().density;
            changed();
        }
    }

    public void updateColor(int id, int color) {
        WatermarkItem item = findItem(id);
        if (item instanceof TextWatermarkItem) {
            ((TextWatermarkItem) item).color = color;
            changed();
        }
    }

    public void updateText(int id, String text) {
        WatermarkItem item = findItem(id);
        if (item instanceof TextWatermarkItem) {
            ((TextWatermarkItem) item).text = text;
            changed();
        }
    }

    public void selectItem(int id) {
        selectedId = id;
        // The listener is told even when the id is the same as before.
        changed();
    }

    public WatermarkItem findItem(int id) {
        int index = indexOfId(id);
        return index < 0 ? null : items.get(index);
    }

    public int indexOfId(int id) {
        // Linear scan; with duplicate ids, the first in list order wins.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }
}
