package unnamed;

import java.io.File;

/**
 * Deletes a file, or a folder with everything in it.
 */
public class FileDeleter {
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
