package com.dravelor.recorder.screen.recorder.utils;

/**
 * Width and height of an image or a video frame, in pixels; 0 when unknown.
 */
public class ImageInfo {
    private int width;
    private int height;

    public ImageInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
