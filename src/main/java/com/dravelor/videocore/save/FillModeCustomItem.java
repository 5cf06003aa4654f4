package com.dravelor.videocore.save;

/**
 * A user placed frame: scale, rotation and offset of the video inside the output.
 */
public class FillModeCustomItem {
    public final float scale;
    public final float rotate;
    public final float translateX;
    public final float translateY;

    public FillModeCustomItem(float scale, float rotate, float translateX, float translateY) {
        this.scale = scale;
        this.rotate = rotate;
        this.translateX = translateX;
        this.translateY = translateY;
    }
}
