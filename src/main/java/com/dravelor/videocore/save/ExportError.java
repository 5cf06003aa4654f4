package com.dravelor.videocore.save;

/**
 * The error code of the last failed export (per thread): set where the export fails, read by the
 * exporter's caller.
 */
public class ExportError {
    public static final int UNKNOWN = 8880;
    public static final int NO_VIDEO_TRACK = 8882;
    public static final int CODEC = 8883;

    private static final ThreadLocal<Integer> CODE = new ThreadLocal<>();

    public static void reset() {
        CODE.set(UNKNOWN);
    }

    public static void set(int code) {
        CODE.set(code);
    }

    public static int getCode() {
        Integer code = CODE.get();
        return code == null ? UNKNOWN : code;
    }
}
