package unnamed;

/**
 * A frame ratio the crop and ratio tools offer, as width:height (0:0 keeps the source's).
 */
public class CropRatio {
    public final String name;
    public final int width;
    public final int height;

    public CropRatio(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }
}
