package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Where recordings are saved, and checks on files and free space there. The folder is
 * "ScreenRecorder" in the shared storage unless the user chose the removable card
 * (StorageLocationHelper stores that choice under "SaveLocation").
 */
public class StorageUtils {
    static final String KEY_SAVE_LOCATION = "SaveLocation";
    static final String FOLDER = "ScreenRecorder";

    /** The folder on the removable card chosen for recordings, or null for the default one. */
    public static String getExternalSaveDir() {
        String dir = PreferenceUtils.getPreferences(MyApplication.getAppContext()).getString(KEY_SAVE_LOCATION, null);
        return TextUtils.isEmpty(dir) ? null : dir;
    }

    /** True while recordings go to the default folder. */
    public static boolean isDefaultEnabled() {
        return getExternalSaveDir() == null;
    }

    public static String getSavePath() {
        String external = getExternalSaveDir();
        File dir = external != null ? new File(external)
                : new File(Environment.getExternalStorageDirectory(), FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getSaveDirPath() {
        return getSavePath();
    }

    /** Free bytes in the save folder's file system. */
    public static float getAvailableSpace() {
        try {
            StatFs stat = new StatFs(getSavePath());
            return (float) stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0F;
        }
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** A file that exists and holds data. */
    public static boolean isValidFile(String path) {
        return isFileExists(path) && new File(path).length() > 0;
    }

    /** A path that names an existing file, not a folder. */
    public static boolean isValidPath(String path) {
        return isFileExists(path) && new File(path).isFile();
    }

    public static boolean isPathValid(String path) {
        return isValidPath(path);
    }

    /** The photo editor's scratch file, in the app's cache. */
    public static String getTempFilePath() {
        return new File(MyApplication.getAppContext().getCacheDir(), "edit_temp.jpg").getAbsolutePath();
    }

    /** The name under which a saved file is recorded: its file name. */
    public static String resolvePath(String path) {
        return path == null ? null : new File(path).getName();
    }

    /** The app's cache folder, where copies of shared files are kept. */
    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /** A file name for the text that stays the same for the same text. */
    public static String hashName(String text) {
        return Integer.toHexString(text.hashCode());
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
