package com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model;

/**
 * A text watermark: its text, colour and text size in pixels.
 */
public class TextWatermarkItem extends WatermarkItem {
    public String text;
    public int color;
    public float size;
}
