package com.dravelor.recorder.screen.recorder.media.util;

/**
 * Frame size a repaired recording was rebuilt with.
 */
public class RepairSize {
    public final int width;
    public final int height;

    public RepairSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** "1280x720"; null for text in another form. */
    public static RepairSize parse(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split("x");
        try {
            return parts.length == 2 ? new RepairSize(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
