/*
 * Keeps the last loaded category in a static field shared across the process. put replaces it as a
 * whole, and getChannels reads its channel list.
 */
package com.dravelor.recorder.screen.recorder.main.live.tools;

import com.dravelor.recorder.audio.videoeditor.live.api.core.model.category.CategoryResult;
import com.dravelor.recorder.audio.videoeditor.live.api.core.model.category.ChannelResult.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The live categories last loaded, for the category pickers.
 */
public class LiveCategoryCache {
    /**
     * null until put is first called, and again after put(null).
     */
    private static CategoryResult.Category category;

    public static void put(CategoryResult.Category loaded) {
        category = loaded;
    }

    public static List<ChannelInfo> getChannels() {
        // Never returns null. With nothing loaded, or no channels, it returns a new empty list;
        // otherwise it returns the cached list itself, so changing that list changes the cache.
        return category == null || category.channels == null ? new ArrayList<>() : category.channels;
    }
}
