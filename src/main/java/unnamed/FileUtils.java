package unnamed;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Locale;

/**
 * File names, titles and durations of saved media, and the free space left for them.
 */
public class FileUtils extends StorageUtils {

    /** An existing file; with nonEmpty also one that holds data. */
    public static boolean isFileValid(String path, boolean nonEmpty) {
        return nonEmpty ? isValidFile(path) : isValidPath(path);
    }

    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    /** The file name without its extension. */
    public static String getFileTitle(String path) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static float getAvailableBytes() {
        return getAvailableSpace();
    }

    /** The play length of a media file as "mm:ss" (or "h:mm:ss"); "00:00" when unreadable. */
    public static String getDuration(String path) {
        long ms = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (value != null) {
                ms = Long.parseLong(value);
            }
        } catch (RuntimeException e) {
            ms = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
