package com.dravelor.recorder.screen.recorder.main.picture.picker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An album of the media picker: the media of one folder on the device, newest first.
 */
public class MediaFolder<T> {
    private final String name;
    private final List<T> items = new ArrayList<>();

    public MediaFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<T> getItems() {
        return items;
    }
}
