package unnamed;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/**
 * An audio file's preview image for the loader: the picture embedded in the file, if any.
 */
public class MusicThumbnail extends VideoThumbnail {
    public MusicThumbnail(String path, Context context) {
        super(path, context);
    }

    @Override
    Object model() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getEmbeddedPicture();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }
}
