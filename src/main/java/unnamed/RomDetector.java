package unnamed;

import android.os.Build;

import java.util.Locale;

/**
 * Tells which vendor ROM the device runs, for the overlay permission checks that differ by ROM.
 */
public class RomDetector {
    private static boolean manufacturer(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains(name);
    }

    public static boolean isMiui() {
        return manufacturer("xiaomi");
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.ROOT).contains("flyme");
    }

    public static boolean isHuawei() {
        return manufacturer("huawei");
    }

    public static boolean isOppo() {
        return manufacturer("oppo");
    }

    /** 360 / QiKU ROMs. */
    public static boolean isLegacy() {
        return manufacturer("qiku") || manufacturer("360");
    }
}
