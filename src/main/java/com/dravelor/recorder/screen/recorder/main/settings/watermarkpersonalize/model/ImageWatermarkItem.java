package com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model;

/**
 * A picture watermark: the picture's path, its width (size) and height as fractions of the
 * screen's width and height, and its rotation in degrees.
 */
public class ImageWatermarkItem extends WatermarkItem {
    public String imagePath;
    public float size;
    public float heightRatio;
    public int degree;
    public int templateType;
}
