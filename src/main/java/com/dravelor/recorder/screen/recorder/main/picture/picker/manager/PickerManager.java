package com.dravelor.recorder.screen.recorder.main.picture.picker.manager;

import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The media picked so far in the picker; screens that are done with a pick clear it.
 */
public class PickerManager {
    private static final PickerManager INSTANCE = new PickerManager();
    private final List<MediaItem> selected = new ArrayList<>();

    public static PickerManager getInstance() {
        return INSTANCE;
    }

    public List<MediaItem> getSelected() {
        return selected;
    }

    public void clear() {
        selected.clear();
    }
}
