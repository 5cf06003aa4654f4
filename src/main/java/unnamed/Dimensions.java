/*
 * Immutable pixel size: a width and height fixed at construction and read back through the two
 * getters.
 */
package unnamed;

/**
 * A width and height in pixels.
 */
public class Dimensions {
    private final int width;
    private final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
