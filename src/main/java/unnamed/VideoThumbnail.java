package unnamed;

import android.content.Context;

/**
 * A video's preview image for the loader: a frame of the video (the loader decodes it from the path).
 */
public class VideoThumbnail {
    final String path;

    public VideoThumbnail(String path, Context context) {
        this.path = path;
    }

    Object model() {
        return path;
    }
}
