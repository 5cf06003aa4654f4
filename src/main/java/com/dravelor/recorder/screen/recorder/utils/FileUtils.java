package com.dravelor.recorder.screen.recorder.utils;

import android.media.MediaScannerConnection;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File work for recordings and screenshots.
 */
public class FileUtils {

    /**
     * Hands every file under the folder to the media scanner, so the gallery lists what is there
     * now. Returns how many files were handed on; 0 for a missing folder.
     */
    public static int scanMediaDir(String dirPath) {
        if (dirPath == null) {
            return 0;
        }
        List<String> paths = new ArrayList<>();
        collectFiles(new File(dirPath), paths);
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(DuRecorderApplication.getAppContext(),
                    paths.toArray(new String[0]), null, null);
        }
        return paths.size();
    }

    private static void collectFiles(File dir, List<String> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, out);
            } else {
                out.add(child.getAbsolutePath());
            }
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean mkdirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
