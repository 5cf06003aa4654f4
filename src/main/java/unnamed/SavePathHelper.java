package unnamed;

import java.io.File;

/**
 * The screenshot folder (inside the recordings folder), and file checks.
 */
public class SavePathHelper extends StorageUtils {
    public static String getScreenshotDir() {
        return new File(getSavePath(), "Screenshots").getAbsolutePath();
    }

    public static boolean fileExists(String path) {
        return isFileExists(path);
    }

    /** True for a file inside the recordings folder. */
    public static boolean isInSavePath(String path) {
        return path != null && new File(path).getAbsolutePath().startsWith(getSavePath() + File.separator);
    }
}
