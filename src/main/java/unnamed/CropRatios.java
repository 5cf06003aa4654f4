package unnamed;

/**
 * The ratios of the crop and ratio tools, in the order their lists show them; RATIOS holds each as
 * width / height (0 for the source's own).
 */
public class CropRatios {
    public static final CropRatio[] ratios = {
            new CropRatio("Original", 0, 0),
            new CropRatio("1:1", 1, 1),
            new CropRatio("4:5", 4, 5),
            new CropRatio("16:9", 16, 9),
            new CropRatio("9:16", 9, 16),
            new CropRatio("4:3", 4, 3),
            new CropRatio("3:4", 3, 4),
            new CropRatio("2:1", 2, 1)};

    public static final float[] RATIOS = new float[ratios.length];

    static {
        for (int i = 1; i < ratios.length; i++) {
            RATIOS[i] = (float) ratios[i].width / ratios[i].height;
        }
    }
}
