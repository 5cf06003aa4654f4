package com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model;

/**
 * One watermark item: its id and its top-left corner as fractions of the screen's width and
 * height.
 */
public class WatermarkItem {
    public int id;
    public float x;
    public float y;
}
