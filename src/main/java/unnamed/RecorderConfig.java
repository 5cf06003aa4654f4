/*
 * Holds a recording's codec name, frame rate, size and bitrate. The codec is fixed at
 * construction, while the other values may be adjusted afterwards. isValid reports whether the set
 * is complete enough to be reused.
 */
package unnamed;

/**
 * The encoder settings chosen for a recording, kept so that later segments reuse them.
 */
public class RecorderConfig {
    private final String codecName;
    private int frameRate;
    private int width;
    private int height;
    private int bitrate;

    public RecorderConfig(String codecName, int frameRate, int width, int height, int bitrate) {
        this.codecName = codecName;
        this.frameRate = frameRate;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    public boolean isValid() {
        // True only with a codec name and every number positive; a 0 in any setting makes it
        // false.
        return codecName != null && width > 0 && height > 0 && frameRate > 0 && bitrate > 0;
    }

    public String getCodecName() {
        return codecName;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
