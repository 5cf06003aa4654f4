package com.dravelor.videocore.save;

/**
 * How a frame fills the output.
 */
public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP,
    CUSTOM;

    /**
     * Scale factors (x, y) that fit the source, turned by rotation degrees, inside the output
     * without distorting it; the larger side reaches the output's edge.
     */
    public static float[] getScaleAspectFit(int rotation, int outputWidth, int outputHeight, int inputWidth, int inputHeight) {
        if (rotation == 90 || rotation == 270) {
            int t = inputWidth;
            inputWidth = inputHeight;
            inputHeight = t;
        }
        float[] scale = {1f, 1f};
        float sourceRatio = (float) inputWidth / inputHeight;
        float outputRatio = (float) outputWidth / outputHeight;
        if (sourceRatio > outputRatio) {
            scale[1] = outputRatio / sourceRatio;
        } else {
            scale[0] = sourceRatio / outputRatio;
        }
        return scale;
    }
}
